/*
 * Hosts a screen for editing a media account's avatar, name, brief, certification and region. On
 * create it restores saved text, shows it, requests the current profile from the server and
 * registers a local broadcast receiver. The name, brief and certification edits happen in
 * MyMediaAccountEditActivity; their results come back as local broadcasts, which handleEvent
 * copies into the shared fields and views. The avatar runs as a chain of steps: picker result,
 * then MediaStore path lookup, then crop into a temp file whose path is kept in tempPath, then
 * upload, then an edit request with the object key. Region changes go from the district picker
 * straight to an edit request.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brirobex.commonview.pictimeview.DistrictPicker;
import com.brirobex.photopicker.activity.PictureSelActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.entity.Event;
import org.lanvavo.college.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;

import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class MyMediaAccountInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the picture picker; the crop step uses request code 3 (passed from
     * dealImages), so the two results can be told apart in onActivityResult.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView mediaAccountAvatarIv;
    private ImageView mediaAccountAvatarBgIv;
    private TextView mediaAccountAvatarTv;
    private FrameLayout mediaAccountAvatarFl;
    private RelativeLayout mediaAccountAvatarRv;
    private TextView mediaAccountNameTv;
    private RelativeLayout mediaAccountNameRl;//自媒体帐号名称
    private TextView mediaAccountBriefTv;
    private RelativeLayout mediaAccountBriefRl;//简介
    private TextView mediaAccountCertificationTv;
    private RelativeLayout mediaAccountCertificationRl;//认证
    private TextView mediaAccountAddressTv;
    private RelativeLayout mediaAccountAddressRl;//所在地区

    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Absolute path of the most recent crop output file; getTempFile assigns it while building the
     * crop intent, and the crop result and upload read it afterwards.
     */
    private String tempPath = "";
    /**
     * Set on every profile change (broadcast edit, crop result or region pick); nothing in this
     * class reads it.
     */
    private boolean isPersonInfoChange = false;
    private String userId = "";
    /**
     * Becomes true once a crop result arrives; onSaveInstanceState writes tempPath only when it is
     * set.
     */
    private boolean imgFlag = false;
    private String avatar = "";
    private String name = "";
    private String brief = "";
    private String certification = "";
    private String address = "";
    /**
     * Region names and codes from the last pick; a code of 0 means no pick yet, and only the
     * picker listener sets the codes, so values loaded from the server never preselect the picker.
     */
    String selectedProvice = "";
    Integer selectedProviceCode = 0;
    String selectedCity = "";
    Integer selectedCityCode = 0;
    String selectedArea = "";
    Integer selectedAreaCode = 0;
    /**
     * Passed to the edit screen on every edit; the server value loads it, and a certification edit
     * sets it to "1".
     */
    String fillApprove = "";
    MediaPersonalInfo mediaPersonalInfo;

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        mediaAccountAvatarIv = (ImageView) findViewById(R.id.mediaAccountAvatarIv);
        mediaAccountAvatarBgIv = (ImageView) findViewById(R.id.mediaAccountAvatarBgIv);
        mediaAccountAvatarTv = (TextView) findViewById(R.id.mediaAccountAvatarTv);
        mediaAccountAvatarFl = (FrameLayout) findViewById(R.id.mediaAccountAvatarFl);
        mediaAccountAvatarRv = (RelativeLayout) findViewById(R.id.mediaAccountAvatarRv);
        mediaAccountNameTv = (TextView) findViewById(R.id.mediaAccountNameTv);
        mediaAccountNameRl = (RelativeLayout) findViewById(R.id.mediaAccountNameRl);
        mediaAccountBriefTv = (TextView) findViewById(R.id.mediaAccountBriefTv);
        mediaAccountBriefRl = (RelativeLayout) findViewById(R.id.mediaAccountBriefRl);
        mediaAccountCertificationTv = (TextView) findViewById(R.id.mediaAccountCertificationTv);
        mediaAccountCertificationRl = (RelativeLayout) findViewById(R.id.mediaAccountCertificationRl);
        mediaAccountAddressTv = (TextView) findViewById(R.id.mediaAccountAddressTv);
        mediaAccountAddressRl = (RelativeLayout) findViewById(R.id.mediaAccountAddressRl);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        mediaAccountAvatarRv.setOnClickListener(this);
        mediaAccountNameRl.setOnClickListener(this);
        mediaAccountBriefRl.setOnClickListener(this);
        mediaAccountCertificationRl.setOnClickListener(this);
        mediaAccountAddressRl.setOnClickListener(this);
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text_title is used right after it, so the
        // view fields must already be bound by the time super.onCreate returns.
        setContentView(R.layout.activity_my_mediaaccount_info);
        super.onCreate(savedInstanceState);
        text_title.setText("编辑资料");
        button_title_right.setVisibility(View.INVISIBLE);
        // userId is kept because imgLoadFailed picks the fallback avatar colour from its last
        // character.
        userId = getCurrentUser().getId();
        // Restores values written by onSaveInstanceState; keys that were skipped there because
        // they were empty come back as null, which isNull is relied on to treat as empty.
        if (savedInstanceState != null) {
            avatar = savedInstanceState.getString("avatar");
            name = savedInstanceState.getString("name");
            brief = savedInstanceState.getString("brief");
            certification = savedInstanceState.getString("certification");
            address = savedInstanceState.getString("address");
            tempPath = savedInstanceState.getString("tempPath");
        }
        if(!isNull(name)){
            mediaAccountNameTv.setText(name);
        }
        if(!isNull(brief)){
            mediaAccountBriefTv.setText(brief);
        }
        if(!isNull(certification)){
            mediaAccountCertificationTv.setText(certification);
        }
        // Unlike the other rows, the address row always gets text, with a placeholder when no
        // region is known.
        if (!isNull(address)) {
            mediaAccountAddressTv.setText(address);
        } else {
            mediaAccountAddressTv.setText("暂无位置");
        }
        // A local crop output takes priority over the remote avatar URL, so an image cropped
        // before a configuration change is shown again; the file path is wrapped in the image
        // loader's file scheme so the loader can read it.
        if (!isNull(tempPath)) {
            addHeadPic(ImageDownloader.Scheme.FILE.wrap(tempPath));
        } else if (!isNull(avatar)) {
            addHeadPic(avatar);
        }

        // The server request runs after the restored values are shown, and a successful reply
        // overwrites those fields and views.
        initHeadData();
        // 注册接收
        mFilter = new IntentFilter("org.lanvavo.college.mediaaccount.edit.name");
        mFilter.addAction("org.lanvavo.college.mediaaccount.edit.brief");
        mFilter.addAction("org.lanvavo.college.mediaaccount.edit.certification");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered with the application context held in mappContext; onDestroy unregisters the
        // same receiver from the same manager.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * 事件处理
     */
    private void handleEvent(Intent it) {
        // Each of the three actions carries the new text in the "editText" extra; any received
        // broadcast marks the profile as changed, even one whose action matches none of the
        // branches.
        String action = it.getAction();
        isPersonInfoChange = true;
        if ("org.lanvavo.college.mediaaccount.edit.name".equals(action)) {
            String result = it.getStringExtra("editText");
            mediaAccountNameTv.setText(result);
            name = result;
        } else if ("org.lanvavo.college.mediaaccount.edit.brief".equals(action)) {
            String result = it.getStringExtra("editText");
            mediaAccountBriefTv.setText(result);
            brief = result;
        } else if ("org.lanvavo.college.mediaaccount.edit.certification".equals(action)) {
            String result = it.getStringExtra("editText");
            mediaAccountCertificationTv.setText(result);
            certification = result;
            // A certification edit also sets fillApprove to "1", so later edit screens receive
            // that value through goToEditActivity.
            fillApprove = "1";
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empty values are left out, so they read back as null on restore.
        if (!isNull(name)) {
            outState.putString("name", name);
        }
        if (!isNull(brief)) {
            outState.putString("brief", brief);
        }
        if (!isNull(certification)) {
            outState.putString("certification", certification);
        }
        if (!isNull(address)) {
            outState.putString("address", address);
        }
        if (!isNull(avatar)) {
            outState.putString("avatar", avatar);
        }
        // tempPath is saved only after a crop has finished; a temp path created for a crop that
        // never returned is not carried over.
        if (imgFlag) {
            if (!isNull(tempPath)) {
                outState.putString("tempPath", tempPath);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // 解注册
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.mediaAccountAvatarRv://头像
                // Avatar editing is refused while offline, because the chain it starts ends in an
                // upload and a server edit.
                if (hasNetWork()) {
                    showPopupMenu();
                } else {
                    ToastUtils.showLongToast(mappContext, "无网络连接，不能编辑头像。");
                }
                break;
            case R.id.mediaAccountNameRl://名称
                // Edit type "1" is the name, "2" the brief and "3" the certification; each passes
                // the row's current trimmed text as the starting text.
                goToEditActivity("1", mediaAccountNameTv.getText().toString().trim());
                break;
            case R.id.mediaAccountBriefRl://简介
                goToEditActivity("2", mediaAccountBriefTv.getText().toString().trim());
                break;
            case R.id.mediaAccountCertificationRl://认证
                goToEditActivity("3", mediaAccountCertificationTv.getText().toString().trim());
                break;
            case R.id.mediaAccountAddressRl://地址
                showAddressPicker();
                break;
        }
    }


    /**
     * Requests the current user's profile, with the user id sent in the header map, and parses the
     * reply into a MediaPersonalInfo.
     */
    private void initHeadData() {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", getCurrentUser().getId());
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(439,
                        "http://api.service.example/app/user/center", header) {
                    @Override
                    public Object parse(JSONObject jo) {
                        return BaseResult_New.fromJsonObject(jo.toString(), MediaPersonalInfo.class);
                    }
                },
                new AbsNetWorkCallBack<MediaPersonalInfo>() {
                    @Override
                    public void onSuccess(HttpRequest request, MediaPersonalInfo data) {
                        // All profile fields are overwritten from the reply, so edits received
                        // earlier in this session are replaced by server values.
                        mediaPersonalInfo = data;
                        if (mediaPersonalInfo != null) {
                            avatar = mediaPersonalInfo.getAvatar();//头像
                            name = mediaPersonalInfo.getUserName();//姓名
                            brief = mediaPersonalInfo.getAbstractX();//简介
                            certification = mediaPersonalInfo.getApprove();//认证
                            fillApprove = mediaPersonalInfo.getFill_approve();
                            selectedProvice = mediaPersonalInfo.getProvince();
                            selectedCity = mediaPersonalInfo.getCity();
                            selectedArea = mediaPersonalInfo.getDistrict();
                            // Parts are joined with dashes, so province P, city C and district D
                            // give "P-C-D".
                            address = selectedProvice + "-" + selectedCity + "-" + selectedArea;
                            if (!isNull(name)) {
                                mediaAccountNameTv.setText(name);
                            }
                            if (!isNull(brief)) {
                                mediaAccountBriefTv.setText(brief);
                            }
                            if (!isNull(certification)) {
                                mediaAccountCertificationTv.setText(certification);
                            }
                            // If all three region parts are empty, the address row keeps its
                            // current text (the placeholder, or a restored address).
                            if (isNull(selectedProvice) && isNull(selectedCity) && isNull(selectedArea)) {

                            } else {
                                mediaAccountAddressTv.setText(address);
                            }
                            // An empty avatar leads addHeadPic to draw the coloured fallback with
                            // the name's last two characters.
                            addHeadPic(avatar);
                        }
                    }

                    // A failed request leaves the restored or initial values on screen.
                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New result) {

                    }
                });
    }

    /**
     * Uploads the cropped file at tempPath under the "avatar/" prefix, then sends the resulting
     * object key to the server as the new avatar.
     */
    private void savaInfoAvatar() {

        showProgressDialog(R.string.uploading);
        sendFileToOss("avatar/", tempPath
                , new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The upload callback runs off the UI thread, so the dialog change and the
                        // next request are posted with runOnUiThread.
                        final String id = request.getObjectKey();//获取文件上传到阿里云后的对象键
                        runOnUiThread(new Runnable() {
                            public void run() {
                                cancelProgressDialog();
                                saveMediaInfo(id);
                            }
                        });
                        log_w("send file ok");
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // Request exception
                        cancelProgressDialog();
                        // Any upload failure, client-side or service-side, shows the same
                        // no-network toast; the two exception types are only told apart in the
                        // logs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
                            }
                        });
                        if (clientExcepion != null) {
                            // Client exception
                            log_w("clientExcepion =" + clientExcepion.getMessage());
                        }
                        if (serviceException != null) {
                            // Service exception
                            log_w("serviceException =" + serviceException.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends an edit request whose header map holds the user id and the uploaded object key under
     * "avatar".
     */
    private void saveMediaInfo(String id) {
        HashMap<String, String> header = new HashMap<>();
        header.put("user_id", getCurrentUser().getId());
        header.put("avatar", id);
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(444,
                        "http://api.service.example/app/user/edit", header) {
                    @Override
                    public Object parse(JSONObject jo) {
                        return BaseResult_New.fromJsonObject(jo.toString());
                    }
                },
                new AbsNetWorkCallBack() {

                    @Override
                    public void onBefore(HttpRequest request) {
                        // A progress dialog is shown for the request and closed in onAfter.
                        super.onBefore(request);
                        showProgressDialog("请稍后");
                    }

                    @Override
                    public void onAfter(HttpRequest request) {
                        super.onAfter(request);
                        cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(HttpRequest request, Object result) {
                    }

                    @Override
                    public void onFailure(HttpRequest request, BaseResult_New result) {

                    }

                    @Override
                    public void onResultData(HttpRequest request, BaseResult_New resultData) {
                        // An errcode of 0 means the save succeeded; an event flagged to refresh
                        // the header is then posted on the default EventBus, and any other code
                        // shows the server's message.
                        if (resultData.getErrcode() == 0) {
                            ToastUtils.showToast(mContext, "保存成功");
                            Event event = new Event(true, true, false);
                            event.setRefreshHead(true);
                            EventBus.getDefault().post(event);
                        } else {
                            ToastUtils.showToast(mContext, resultData.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends the picked province, city and district names to the same edit endpoint that
     * saveMediaInfo uses; the codes are not sent.
     */
    private void saveAddress() {
        if (hasNetWork()) {
            HashMap<String, String> header = new HashMap<>();
            header.put("user_id", getCurrentUser().getId());
            header.put("province", selectedProvice);
            header.put("city", selectedCity);
            header.put("district", selectedArea);
            NetWorkBuilder.get().getDataFromServer(new HttpRequest(444,
                            "http://api.service.example/app/user/edit", header) {
                        @Override
                        public Object parse(JSONObject jo) {
                            return BaseResult_New.fromJsonObject(jo.toString());
                        }
                    },
                    new AbsNetWorkCallBack() {

                        @Override
                        public void onBefore(HttpRequest request) {
                            super.onBefore(request);
                            showProgressDialog("请稍后");
                        }

                        @Override
                        public void onAfter(HttpRequest request) {
                            super.onAfter(request);
                            cancelProgressDialog();
                        }

                        @Override
                        public void onSuccess(HttpRequest request, Object result) {

                        }

                        @Override
                        public void onFailure(HttpRequest request, BaseResult_New result) {

                        }

                        @Override
                        public void onResultData(HttpRequest request, BaseResult_New resultData) {
                            if (resultData.getErrcode() == 0) {
                                ToastUtils.showToast(mContext, "保存成功");
                                // Unlike saveMediaInfo, this posts an Event built with the
                                // no-argument constructor, with only the header refresh flag set.
                                Event event = new Event();
                                event.setRefreshHead(true);
                                EventBus.getDefault().post(event);
                            } else {
                                ToastUtils.showToast(mContext, resultData.getMsg());
                            }
                        }
                    });

        } else {
            ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
        }
    }

    /**
     * Starts the edit screen without expecting a result; its output arrives later as a local
     * broadcast handled by handleEvent.
     */
    private void goToEditActivity(String editType, String oldText) {
        Intent intent = new Intent(this, MyMediaAccountEditActivity.class);
        intent.putExtra("editType", editType);
        intent.putExtra("oldText", oldText);
        intent.putExtra("fillApprove", fillApprove);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely, including the super call, so a
        // cancelled pick or crop leaves everything as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 3 is the crop result: the cropped file already sits at tempPath, so
                // it is shown right away and then uploaded.
                case 3:
                    isPersonInfoChange = true;
                    addHeadPic(ImageDownloader.Scheme.FILE.wrap(tempPath));
                    imgFlag = true;
                    savaInfoAvatar();
                    break;
                case PIC_SEL_REQUEST_CODE:

                    // The picker returns its selection as a list of Uris under this extra; only
                    // the first entry is used.
                    List<Uri> photos = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                    dealImages(photos);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the region picker, preselected only when a previous pick in this session set at least
     * one code.
     */
    private void showAddressPicker() {
        DistrictPicker picker = new DistrictPicker(this, 0);
        if (selectedProviceCode > 0 || selectedCityCode > 0 || selectedAreaCode > 0) {
            picker.setSelectedCodes(selectedProviceCode, selectedCityCode, selectedAreaCode);
        }
        picker.setThemeColor(ContextCompat.getColor(this, R.color.dilog_green));
        picker.setPickListener(new DistrictPicker.OnDistrictTimePickedListener() {
            @Override
            public void onDistrictTimePicked(String province, int provinceCode, String city, int cityCode, String area, int areaCode) {
                // Each pick replaces all six region fields, rebuilds the dashed address text and
                // saves it to the server at once.
                selectedProviceCode = provinceCode;
                selectedCityCode = cityCode;
                selectedAreaCode = areaCode;
                selectedProvice = province;
                selectedCity = city;
                selectedArea = area;
                address = selectedProvice + "-" + selectedCity + "-" + selectedArea;
                mediaAccountAddressTv.setText(address);
                isPersonInfoChange = true;
                saveAddress();
            }
        });
        picker.show();
    }

    /**
     * Opens the picture picker limited to one selection, sliding in from the bottom.
     */
    private void showPopupMenu() {
        Intent intent = new Intent(mappContext, PictureSelActivity.class);
        intent.putExtra("maxselnum", 1);
        startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Turns the first picked Uri into a file path and starts cropping with request code 3 and no
     * size hint.
     */
    private void dealImages(List<Uri> photos) {
        if (photos != null && photos.size() != 0) {

            Uri imgUri = photos.get(0);
            // file: Uris already hold the path; any other scheme is resolved through a MediaStore
            // query for the DATA column of the first row.
            if (imgUri.getScheme().startsWith("file")) {
                editImage(imgUri.getPath(), 3, 0, 0);
            } else {
                String path = "";
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor actualimagecursor = getContentResolver().query(imgUri, proj, null, null, null);
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                path = actualimagecursor.getString(actual_image_column_index);
                editImage(path, 3, 0, 0);
            }
        }
    }

    /**
     * Despite the shared name, imgFlag here is the request code handed to the crop intent, not the
     * field of the same name.
     */
    private void editImage(String absolutePath, int imgFlag, int width, int height) {
        startPhotoZoom(Uri.fromFile(new File(absolutePath)), imgFlag, width, height);
    }

    /**
     * 头像剪裁方法
     *
     * @param uri     图片的Uri
     * @param imgFlag 剪裁结果返回时使用的请求码
     */
    private void startPhotoZoom(Uri uri, int imgFlag, int width, int height) {
        // Builds a crop intent for a square (1:1) image written as JPEG to a fresh temp file,
        // rather than returned as bitmap data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Must be called before the intent starts, because getTempFile updates tempPath, which the
        // crop result handler then reads.
        Uri tempUri = getTempUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri); // 输出到文件
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The output side is the smaller of width and height, capped at 640. For example, 480 by
        // 800 gives 480 and 1000 by 1200 gives 640; dealImages passes 0 and 0, so the output is
        // always 640 by 640 on that path.
        if (width != 0 && height != 0) {
            int size = width <= height ? width : height;
            if (size < 640) {
                // outputX outputY 是裁剪图片宽高
                intent.putExtra("outputX", size);
                intent.putExtra("outputY", size);
            } else {
                intent.putExtra("outputX", 640);
                intent.putExtra("outputY", 640);
            }
        } else {
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, imgFlag);
    }

    /**
     * 获取临时存放Uri
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Creates the temp directory if needed and an empty uniquely named .jpg file inside it. Side
     * effect: tempPath becomes the new file's path.
     */
    private File getTempFile() {
        String dir_avator = FileUtil.getTempDirPath(mContext);
        File dir_file = new File(dir_avator);
        if (!dir_file.exists()) {
            dir_file.mkdirs();
        }
        tempPath = dir_avator + AppInfoUtil.getUniqueFileName() + ".jpg";
        File imageFile = new File(tempPath);
        // If the file cannot be created, the error is ignored and the File is still returned for
        // the crop output.
        try {
            imageFile.createNewFile();
        } catch (IOException e) {
        }
        return imageFile;
    }

    /**
     * Shows the avatar from a URL or a wrapped file path with a rounded-corner displayer of radius
     * 6, caching on disk only; an empty input or a failed load shows the coloured fallback
     * instead.
     */
    private void addHeadPic(String picUrl) {
        if (!isNull(picUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.avator_up_img)
                    .showImageForEmptyUri(R.drawable.avator_up_img) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.avator_up_img)
                    .displayer(new RoundedBitmapDisplayer(6))
                    .cacheInMemory(false).cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(picUrl, mediaAccountAvatarIv,
                    options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            imgLoadFailed();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }
                    });
            // The image view is shown and the fallback frame hidden right away, before loading
            // completes.
            mediaAccountAvatarIv.setVisibility(View.VISIBLE);
            mediaAccountAvatarFl.setVisibility(View.GONE);
        } else {
            imgLoadFailed();
        }
    }

    /**
     * 图片加载失败时显示默认头像和用户名的后两个字
     */
    private void imgLoadFailed() {
        // Shows a coloured circle picked by the last digit of userId and the last two characters
        // of name over it.
        mediaAccountAvatarIv.setVisibility(View.INVISIBLE);
        mediaAccountAvatarFl.setVisibility(View.VISIBLE);
        int length = userId.length();
        // Only the last character of userId is parsed; for example, an id ending in "7" selects
        // bg_oval_7.
        String lastIndex = userId.substring(length - 1);
        switch (Integer.parseInt(lastIndex)) {
            // 根据用户id的最后一位生成颜色的默认头像。
            case 0:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_0);
                break;
            case 1:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_1);
                break;
            case 2:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_2);
                break;
            case 3:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_3);
                break;
            case 4:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_4);
                break;
            case 5:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_5);
                break;
            case 6:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_6);
                break;
            case 7:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_7);
                break;
            case 8:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_8);
                break;
            case 9:
                mediaAccountAvatarBgIv.setImageResource(R.drawable.bg_oval_9);
                break;
            default:
                break;
        }
        String realName = "";
        // Names longer than two characters are cut to their last two, so a three-character name
        // keeps characters 2 and 3; shorter names are shown whole, and a null name shows nothing.
        int namenum = name == null ? 0 : name.length();
        if (namenum > 2) {
            realName = name.substring(namenum - 2);
        } else if (name != null) {
            realName = name;
        }
        mediaAccountAvatarTv.setText(realName);
    }

}
