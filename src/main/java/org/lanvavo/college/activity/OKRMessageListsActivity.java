/*
 * Shows the reply thread of one OKR item, given by the "okr_id" extra, and lets the user post a
 * text reply or a single image reply. The list is fetched as request 301; its description,
 * "refresh" or "loadmore", decides whether the results replace or extend workreplys, which then
 * feeds the adapter. A text reply is posted directly as request 299. An image taken from the album
 * picker or the camera is first optionally scaled and uploaded to OSS under "okr/". The uploaded
 * object key is then posted as request 299. Every successful 299 triggers a list refresh. On
 * finish, the number of loaded replies is returned to the caller.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.OKRMessageListAdapter;
import org.lanvavo.college.entity.OKRScoreInfo;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * OKR回复内容
 */
public class OKRMessageListsActivity extends BaseActivity {

    private ImageButton back;
    private TextView title;
    private View btn_more;
    private View more;
    private ImageView btn_take_picture;
    private ImageView btn_picture;
    private ImageView btn_location;
    private EditText et_sendmessage;
    private View input_bottom;
    private Button btn_send;
    private RefreshLoadmoreLayout layout;
    private XtomListView listview;
    private ProgressBar progressbar;
    private TextView emptyview;

    /**
     * Holds the replies shown by the adapter; a refresh clears it, and a load-more appends to it.
     */
    private ArrayList<OKRScoreInfo> workreplys = new ArrayList<OKRScoreInfo>();
    private OKRMessageListAdapter mAdapter;

    private String okr_id;

    /**
     * These values mark the reply type passed to savereply_txt, and they decide which field
     * ("content" or "image") is sent.
     */
    private final int REPLY_CONTENT = 1;
    private final int REPLY_PIC = 2;

    /**
     * These values are activity request codes. They share the values 1 and 2 with the reply types
     * above but are compared only in onActivityResult and editImage.
     */
    private final int REPLY_ALBUM_RESULT = 1;
    private final int REPLY_CAMERA_RESULT = 2;
    private final static String IMAGE_TYPE = ".jpg";
    /**
     * Path of the file that is actually uploaded: either the original image or its scaled copy.
     */
    private String tempPath;
    /**
     * Target file the camera writes into. It is also saved in Prefs so that camera() can fall back
     * to it.
     */
    private String imagePathByCamera;
    private ArrayList<String> mPics = new ArrayList<String>();


    private String up_img_url;
    /**
     * Set to the OSS object key after an upload, then sent as "image" by savereply_txt(REPLY_PIC).
     */
    private String up_img_big_url;
    private String up_img_w;
    private String up_img_h;

    /**
     * Zero-based page sent with each list request. Pull-to-refresh resets it to 0, and each list
     * load-more adds 1.
     */
    private int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_okr_message_lists);
        super.onCreate(savedInstanceState);

        // The first load runs with the initial page 0 and the "refresh" description, so it fills
        // an empty list.
        getMessagesList("refresh");

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        MResult mResult = null;
        switch (request.getId()) {
            case 299: // 发送OKR回复
                getMessagesList("refresh");
                break;
            case 301: // OKR回复列表
                mResult = (MResult) result;
                // The description set in getMessagesList separates the two cases. A refresh
                // discards the old replies, while a load-more keeps them and appends the new page.
                if ("refresh".equals(request.getDescription())) {
                    layout.refreshSuccess();
                    workreplys.clear();
                } else {
                    layout.loadmoreSuccess();
                    listview.loadmoreSuccess();
                }
                workreplys.addAll(mResult.getObjects());
                filllist_task();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        btn_more = findViewById(R.id.btn_more);
        more = findViewById(R.id.more);
        btn_location = (ImageView) findViewById(R.id.btn_location);
        btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);
        btn_picture = (ImageView) findViewById(R.id.btn_picture);
        input_bottom = findViewById(R.id.input_bottom);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        okr_id = mIntent.getStringExtra("okr_id");
    }

    @Override
    protected void setListener() {
        // Title and empty-view text share the reply-message string, and the empty text is
        // formatted around it.
        title.setText(R.string.string_reply_message);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_sendmessage.addTextChangedListener(watcher);
        emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.string_reply_message)));
        btn_send.setOnClickListener(new View.OnClickListener() { // 发送
            @Override
            public void onClick(View v) {
                doWhenSendBtnClick();
            }
        });
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenMoreBtnClick();
            }
        });
        btn_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从图库中添加图片
                gotoalbum(REPLY_ALBUM_RESULT);
            }
        });
        btn_take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 100 is the one onRequestPermissionsResult checks before opening
                    // the camera.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 100);
                } else {
                    //拍照添加图片
                    gotocamera(REPLY_CAMERA_RESULT);
                }
            }
        });
        // 下拉刷新数据
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout arg0) {
                page = 0 ;
                getMessagesList("refresh");
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout arg0) {
            }
        });

        // Load-more is switched off on both the layout and the list here. filllist_task switches
        // the list's load-more off again after every fill.
        layout.setLoadmoreable(false);
        // 加载更多
        listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
            @Override
            public void onStartLoadmore() {
                page += 1;
                getMessagesList("loadmore");
            }
        });
        listview.setLoadmoreable(false);
        et_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input hides the extra-actions panel that the more button opened.
                more.setVisibility(View.GONE);
            }
        });
        et_sendmessage.setEnabled(true);
    }

    // 运行时权限的处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // An empty result array, which can happen if the request is interrupted, counts as a
            // denial and only shows the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera(REPLY_CAMERA_RESULT);
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
                return;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        request.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Only the list request hides the progress bar. Sends and uploads use the progress dialog
        // instead.
        switch (request.getId()){
            case 301:
                progressbar.setVisibility(View.GONE);
                break;
        }

    }

    private void doWhenMoreBtnClick() {
        // The soft keyboard is hidden so that the extra-actions panel is not covered.
        more.setVisibility(View.VISIBLE);
        et_sendmessage.setVisibility(View.VISIBLE);
        mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
    }

    private void doWhenSendBtnClick() {
        // 屏蔽输入法
        View view = getWindow().peekDecorView();
        if (null != view) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        savereply_txt(REPLY_CONTENT);
    }

    // 保存okr评论
    private void savereply_txt(int type) {
        // A text reply with empty or whitespace-only input is dropped before any request is built.
        // An image reply skips that check because its content is the uploaded key.
        String message = et_sendmessage.getText().toString();
        if (type == REPLY_CONTENT) {
            if (isNull(message) || message.trim().isEmpty()) {
                return;
            }
        }
        if (null == message) {
            message = "";
        }

        HashMap map = new HashMap<String, String>();
        map.put("token", getToken());
        map.put("id", okr_id);
        if (type == REPLY_CONTENT && !isNull(message)) {
            map.put("content", message);
        }
        // An image reply carries only the "image" key and no "content", so typed text is not sent
        // with it.
        if (type == REPLY_PIC) {
            map.put("image", up_img_big_url);
        }
        String mAddUrl = addSysWebService("system_service.php?action=add_okr_reply");
        HttpRequest request = new HttpRequest(299, mAddUrl, map) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new BaseResult(json);
            }
        };
        // The send request is allowed two tries.
        request.setTryTimes(2);
        getDataFromServer(request);
        // The input is cleared as soon as the request is queued, not when the server answers. This
        // also clears typed text after an image reply.
        et_sendmessage.setText("");
    }

    private void gotoalbum(int resultcode) {
        Intent intent = new Intent(mappContext, PictureSelActivity.class);
        // The only caller passes REPLY_ALBUM_RESULT, so the picker is limited to one image. The
        // other branch would allow 4 minus the number of entries in mPics.
        if (resultcode == REPLY_ALBUM_RESULT) {
            intent.putExtra("maxselnum", 1);
        } else {
            intent.putExtra("maxselnum", 4 - mPics.size());
        }
        startActivityForResult(intent, resultcode);
        overridePendingTransition(R.anim.bottom_in,R.anim.none);
    }

    private void gotocamera(int resultcode) {
        String pic_jpg = AppInfoUtil.getFileName() + IMAGE_TYPE;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String savePath = FileUtil.getTempFileDir(mContext);
        // The capture goes to a new .jpg in the app's temp directory, which is created if it is
        // missing. Its full path is remembered in the field and in Prefs for when the result comes
        // back.
        imagePathByCamera = savePath + pic_jpg;
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(file, pic_jpg)));
        mContext.startActivityForResult(intent, resultcode);
        Prefs.save(mappContext, "task_camear_path", imagePathByCamera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored, so nothing is uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REPLY_ALBUM_RESULT:
                    // The picker returns content or file Uris, plus a flag telling whether the
                    // original should be sent unscaled.
                    boolean isSendOrigin = intent.getBooleanExtra("sendOrigin", false);
                    ArrayList<Uri> imgs = intent.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                    dealImages(imgs, isSendOrigin);
                    break;
                case REPLY_CAMERA_RESULT:
                    camera(requestCode);
                    break;
            }
        }
    }

    private void camera(int requestCode) {
        // The in-memory path is used first. The Prefs copy written by gotocamera covers the case
        // where the field is empty when the result arrives.
        if (!isNull(imagePathByCamera)) {
            editImage(imagePathByCamera, requestCode);
        } else {
            String cameraPath = Prefs.get(mappContext, "task_camear_path");
            if (!isNull(cameraPath)) {
                editImage(cameraPath, requestCode);
            }
        }
    }

    private void album(Intent data, int requestCode) {
        if (null != data) {
            ArrayList<String> mPics = data.getStringArrayListExtra("selimgs");
            if (null != mPics && mPics.size() > 0) {
                for (String path : mPics) {
                    editImage(path, requestCode);
                }
            }
        }
    }


    private void dealImages(List<Uri> mSelectPath, boolean sendOrigin) {
        if (mSelectPath == null || mSelectPath.size() == 0) {
            return;
        }
        for (Uri uri : mSelectPath) {
            // A file Uri already holds a path. Other Uris are resolved through the MediaStore DATA
            // column of their first row.
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getPath(), sendOrigin);
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                String picturePath = cursor.getString(columnIndex);
                editImage(picturePath, sendOrigin);
            }
        }
    }

    /**
     * The camera path always uploads a scaled copy, and it uploads only for the two known request
     * codes.
     */
    private void editImage(String pathImage, int resultcode) {
        tempPath = ImageUtils.getScaledImage(mappContext, pathImage);
        if (resultcode == REPLY_ALBUM_RESULT || resultcode == REPLY_CAMERA_RESULT) {
            sendOssFile_reply_img(tempPath);
        }
    }


    /**
     * Album images keep their original file when the picker asked to send the original, and are
     * scaled otherwise.
     */
    private void editImage(String pathImage, boolean sendOrigin) {
        if (sendOrigin) {
            tempPath = pathImage;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, pathImage);
        }
        sendOssFile_reply_img(tempPath);
    }

    // 本地图片上传服务器前台
    private void sendOssFile_reply_img(String pathname){
        //上传到阿里云
        showProgressDialog(R.string.uploading);
        // The callback's request object gives back the key the file was stored under, which
        // becomes the reply's image value.
        sendFileToOss("okr/",pathname,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>(){
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                String path= request.getObjectKey();
                up_img_big_url = path;
                // savereply_txt touches views (it reads and clears the input), so it is posted to
                // the UI thread from the upload callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        savereply_txt(REPLY_PIC);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Every upload failure shows the same no-network toast. Client and service
                // exception messages are only logged.
                cancelProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(mContext,"无网络连接，请检查网络设置");
                    }
                });
                if(clientExcepion != null)
                    log_w("clientExcepion ="+clientExcepion.getMessage());
                if(serviceException != null)
                    log_w("serviceException ="+serviceException.getMessage());
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty input shows the more button in place of send, so a blank text reply cannot
            // be started from the send button.
            if (s.length() == 0) {
                btn_more.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
            } else {
                btn_more.setVisibility(View.GONE);
                btn_send.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void finish() {
        Intent intent = new Intent();
        // A result is returned only when at least one reply was loaded. For 3 loaded replies,
        // "reply_num" carries the string "3".
        if (!workreplys.isEmpty()) {
            intent.putExtra("reply_num", "" + workreplys.size());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }


    //获取OKR回复的列表
    private void getMessagesList(String description) {
        // Without an OKR id no list request is made, and the screen stays as it is.
        if (!isNull(okr_id)) {
            HashMap map = new HashMap<String, String>();
            map.put("token", getToken());
            map.put("id", okr_id);
            map.put("page", String.valueOf(page));
            // The description travels with the request so that callBackForServerSucess knows
            // whether to replace or append.
            getDataFromServer(new HttpRequest(301, addSysWebService("system_service.php?action=get_okr_reply_list"), map, description) {
                @Override
                public Object parse(JSONObject json)
                        throws RequestException {
                    return new MResult<OKRScoreInfo>(json) {

                        @Override
                        public OKRScoreInfo parse(JSONObject json)
                                throws RequestException {
                            return new OKRScoreInfo(json);
                        }
                    };
                }
            });
        }
    }

    // 处理okr回复
    private void filllist_task() {
        log_w("filllist_task  ");
        more.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);

        // The adapter is created once and bound with the empty view. Later loads pass it the same
        // list and notify it.
        if (mAdapter == null) {
            mAdapter = new OKRMessageListAdapter(this, workreplys);

            listview.setAdapter(mAdapter);
            listview.setEmptyView(emptyview);
        } else {
            mAdapter.setDataList(workreplys);
            mAdapter.notifyDataSetChanged();
        }
        listview.onLoadComplete();
        listview.setLoadmoreable(false);
    }
}
