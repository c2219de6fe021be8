/*
 * Collects a progress update for the OKR whose id arrives in the "okr_id" extra: free text, a
 * status chosen with two radio buttons, and up to four attached images. The done button is enabled
 * only while there is text and a status is checked. On done, attached images are first uploaded to
 * object storage under "okr/", one call each, and their object keys are gathered in mBigPics. Once
 * there are as many keys as local images, pushToService sends request 298 with the text, status
 * and keys. A successful reply shows a dialog that closes itself after 2.5 seconds and finishes
 * with RESULT_OK. Image picking runs through other activities whose results come back in
 * onActivityResult and end in addPic and fill_list.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PictureAdapter;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class OKRAddProgressActivity extends BaseActivity {

    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private ImageButton picbtn;
    private RecyclerView mRecyclerView;
    private PictureAdapter mAdapter;
    /**
     * Local file paths of the attached images in display order; null until the first image is
     * added.
     */
    private ArrayList<String> mPics;
    /**
     * Object keys returned by finished uploads; rebuilt on every done press and sent as images[i].
     */
    private ArrayList<String> mBigPics;
    private ArrayList<UpImages> mUpPics;

    private DDPopupMenu mPopupMenu;
    private String tempPath;
    private String imagePathByCamera;

    /**
     * These two codes match the literal 1 and 2 cases in onActivityResult.
     */
    private int albumRequestCode = 1;
    private int cameraRequestCode = 2;
    private EditText messageInputEdt;
    private RadioGroup progressStatusCheck;
    /**
     * Set to "1" for smooth and "2" for unsmooth by the radio listener; it stays "0" until a radio
     * button is checked.
     */
    private String status = "0";
    private final int PIC_SEL_REQUEST_CODE = 100;
    private String okr_id;
    private static final String IMAGE_TYPE = ".jpg";
    private AlertDialog dlg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_okr_add_progress);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            // 298 is the id given to the add-progress request in pushToService.
            case 298:
                success_dialog("添加成功");
                break;
            default:
                break;
        }

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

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
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        right = (ImageButton) this.findViewById(R.id.button_title_right);
        title = (TextView) this.findViewById(R.id.text_title);
        picbtn = (ImageButton) this.findViewById(R.id.picbtn);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.id_recyclerview);
        messageInputEdt = (EditText) findViewById(R.id.contentedit);
        progressStatusCheck = (RadioGroup) this.findViewById(R.id.progress_status_group);
    }

    @Override
    protected void getExras() {
        Intent i = mIntent;
        okr_id = i.getStringExtra("okr_id");
    }

    @Override
    protected void setListener() {
        title.setText("添加进度");
        right.setImageResource(R.drawable.write_ok);
        right.setEnabled(false);

        progressStatusCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reaching this listener means a status is now checked, so only the text length
                // decides whether done is enabled.
                right.setEnabled(messageInputEdt.length() > 0);
                switch (checkedId) {
                    case R.id.add_smooth:
                        status = "1";
                        break;
                    case R.id.add_unsmooth:
                        status = "2";
                        break;

                }
            }
        });
        messageInputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both conditions are checked so that typing alone does not enable done before a
                // status is picked.
                right.setEnabled(s.length() > 0
                        && (((RadioButton) progressStatusCheck.findViewById(R.id.add_unsmooth)).isChecked() || ((RadioButton) progressStatusCheck.findViewById(R.id.add_smooth)).isChecked()));
            }
        });
        picbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doWhenSelectPicBtnClick();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doWhenDoneBtnClick();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OKRAddProgressActivity.this.finish();
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        showProgressDialog("请稍后");
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        cancelProgressDialog();
    }

    private void doWhenDoneBtnClick() {
        // peekDecorView returns null when the window has no decor view yet; hiding the keyboard is
        // then skipped.
        View view = getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
        // With images attached, the request is sent from the last upload callback instead of from
        // here.
        if (mPics != null && !mPics.isEmpty()) {
            //先上传图片
            uploadPicToCloud();
        } else {
            pushToService();
        }
    }

    private void pushToService() {
        // The emptiness check trims whitespace, but the untrimmed text is what gets sent.
        if (!messageInputEdt.getText().toString().trim().isEmpty()) {
            // 添加进度
            String url = addSysWebService("system_service.php?action=add_okr_schedule");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getCurrentUser().getToken());
            params.put("id", okr_id);
            params.put("content", messageInputEdt.getText().toString());
            params.put("schedule_status", status);
            // mBigPics is null when no upload was ever started, so no image parameters are added;
            // with two keys the params gain images[0] and images[1].
            if (mBigPics != null) {
                for (int i = 0 ; i < mBigPics.size();i++) {
                    params.put("images[" + i + "]", mBigPics.get(i));
                }
            }
            // parse only wraps the JSON in a BaseResult; callBackForServerSucess recognises the
            // reply by id 298.
            getDataFromServer(new HttpRequest(298, url, params) {
                @Override
                public Object parse(JSONObject object) throws RequestException {
                    BaseResult result = new BaseResult(object);
                    return result;
                }
            });
        } else {
            ToastUtils.showLongToast(mappContext, "请输入进度内容");
        }
    }
    private void uploadPicToCloud() {
        if (mBigPics == null) {
            mBigPics = new ArrayList<String>();
        }
        // Clearing first means a second press after a failed upload starts over and re-uploads
        // every image, instead of adding to keys from the earlier attempt.
        mBigPics.clear();
        // One upload starts per image, without waiting for the others to finish.
        for (int i = 0; i < mPics.size(); i++) {
            String pic =  mPics.get(i);
            sendOssFile_reply_img(pic);
        }
    }

    private void sendOssFile_reply_img(final String path) {
        // Each upload shows the progress dialog, and each of its callbacks cancels it.
        showProgressDialog(R.string.uploading);
        sendFileToOss("okr/", path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        log_w("send file ok");
                        cancelProgressDialog();
                        // The object key is the name the file was stored under, and is the value
                        // later sent as images[i].
                        final String filename = request.getObjectKey();
                        // The list work is posted to the UI thread, so every append and count
                        // check on mBigPics runs on one thread, and only the callback that brings
                        // the count up to mPics.size() sends the request. Keys are appended in the
                        // order the uploads finish.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBigPics.add(filename);
                                if (mBigPics.size() == mPics.size()) {
                                    pushToService();
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // A failure adds no key, so the count never reaches mPics.size() and
                        // nothing is sent; the done button stays enabled for another try.
                        cancelProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
                            }
                        });
                        // Request exception
                        if (clientExcepion != null) {
                            // Local exception, such as a network exception
                            log_w("clientExcepion =" + clientExcepion.getMessage());
                        }
                        if (serviceException != null) {
                            // Service exception
                            log_w("serviceException =" + serviceException.getMessage());
                        }
                    }
                }
        );
    }


    private void doWhenSelectPicBtnClick() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Four is the cap on attached images; at four or more the picker is not opened.
        if (mPics != null && mPics.size() >= 4) {
            ToastUtils.showLongToast(mappContext, "只能添加" + 4 + "张图片!");
            return;
        } else {
            showPopupMenu();
        }
    }

    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PictureSelActivity.class);
        // Asks for at most the remaining slots: with one image attached, up to three more.
        intent.putExtra("maxselnum", 4 - (mPics != null ? mPics.size() : 0));
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Opens ImageSelActivity and closes mPopupMenu; the result comes back under albumRequestCode
     * and is handled by album().
     */
    private View.OnClickListener albumListener = new View.OnClickListener() {
        public void onClick(View v) {
            gotoalbum();
            mPopupMenu.dimiss();
        }
    };

    private void gotoalbum() {
        Intent intent = new Intent(mappContext, ImageSelActivity.class);
        intent.putExtra("maxnum", 4 - (mPics != null ? mPics.size() : 0));
        startActivityForResult(intent, albumRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:	//相册
                    album(data);
                    break;
                case 2:	//相机
                    camera();
                    break;
                case PIC_SEL_REQUEST_CODE:
                    //来自DaXiangPicker的结果
                    boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                    ArrayList<Uri> pics = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                    dealImages(pics, sendOrigin);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void camera() {
        // The image at imagePathByCamera is compressed, and the compressed path is what gets
        // attached.
        tempPath = tempPath = BaseUtil.compressImg(mappContext, imagePathByCamera);
        addPic(tempPath);
    }

    private void album(Intent data) {
        if (data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(
                    "selimgs");
            // Each selected path is compressed with BaseUtil.compressImg before being attached.
            if (paths != null && paths.size() > 0) {
                for (String string : paths) {
                    tempPath = BaseUtil.compressImg(mappContext, string);
                    addPic(tempPath);
                }
            }
        }
    }

    private void dealImages(List<Uri> data, boolean sendOrigin) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (Uri uri : data) {
            // file: URIs carry a usable path directly; other URIs are resolved to a file path
            // through the MediaStore DATA column.
            if (uri.getScheme().startsWith("file")) {
                /**
                 * 返回结果为文件类型
                 */
                editImage(uri.getPath(), sendOrigin);
            } else {
                /**
                 * 返回结果为Uri 类型（由 ContentProvider提供）
                 */
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                String imagePath = cursor.getString(columnIndex);
                cursor.close();
                editImage(imagePath, sendOrigin);
            }
        }

    }
    /**
     * Keeps the original path when sendOriginPic is true; otherwise attaches the path that
     * ImageUtils.getScaledImage returns.
     */
    private void editImage(String path, boolean sendOriginPic) {
        if (sendOriginPic) {
            tempPath = path;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, path);
        }
        addPic(tempPath);
    }
    private void addPic(String path) {
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }
        mPics.add(path);
        // The new item sits at the last index, for example position 2 for the third image.
        fill_list(true, mPics.size() - 1);
    }

    /**
     * Hides the grid when no images remain. The first call creates the adapter on mPics with a
     * four-column grid and wires the delete and preview listeners; later calls report the single
     * insert or removal at position and scroll to an inserted item.
     */
    private void fill_list(boolean doAdd, int position) {
        if (mPics == null || mPics.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(this, mPics);
            mAdapter.setOnItemDelLitener(dellistener);
            mAdapter.setOnItemDelLitener2(showpiclistener);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (doAdd) {
                mAdapter.notifyItemInserted(position);
                mRecyclerView.smoothScrollToPosition(position);
            } else {
                mAdapter.notifyItemRemoved(position);
            }
        }
    }

    private View.OnClickListener dellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each item view carries its image path as a tag; the first list entry equal to it is
            // removed, so with duplicate paths the earliest copy goes.
            String delpath = (String) v.getTag();
            boolean haved = false;
            int j = 0;
            for (int i = 0; i < mPics.size(); i++) {
                if ((mPics.get(i)).equals(delpath)) {
                    haved = true;
                    j = i;
                    break;
                }
            }
            if (haved) {
                mPics.remove(j);
                fill_list(false, j);
            }
        }
    };

    private View.OnClickListener showpiclistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPics == null || mPics.size() == 0) return;
            String delpath = (String) v.getTag();
            boolean haved = false;
            int j = 0;
            for (int i = 0; i < mPics.size(); i++) {
                if ((mPics.get(i)).equals(delpath)) {
                    haved = true;
                    j = i;
                    break;
                }
            }
            if (haved) {
                ArrayList<String> urlsTemp = new ArrayList<String>();
                ArrayList infos = new ArrayList();
                ArrayList views = mAdapter.getAllPics();
                int index = 0;
                for (String url : mPics) {
                    urlsTemp.add("file://" + url);
                    infos.add(getImageInfos((ImageView) views.get(index), "file://" + url, ""));
                    index++;
                }

                startToShowPicAnimationActivity(j, infos);
            }
        }
    };
    private void success_dialog(String content) {
        // Outside touches are ignored so the dialog stays until the timer closes it.
        dlg = new AlertDialog.Builder(OKRAddProgressActivity.this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // The content is set after show() because an AlertDialog installs its own layout when
        // first shown and would replace content set earlier.
        window.setContentView(R.layout.dialog_delete_success);
        TextView tv = (TextView) window.findViewById(R.id.title);
        tv.setText(content);
        // After 2500 ms, runnable2 closes the dialog and then the screen.
        new Handler().postDelayed(runnable2, 2500);
    }

    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }
            // mIntent is the intent read in getExras, so the RESULT_OK result carries the same
            // okr_id extra back to the caller.
            setResult(RESULT_OK, mIntent);
            finish();
        }
    };
}
