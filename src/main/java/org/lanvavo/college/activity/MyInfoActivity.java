/*
 * Shows and edits the signed-in user's profile: nickname, company, job, avatar, personal code and
 * an authentication status. In edit mode (formset) the fields start from the current user. Edit
 * screens and the authentication screen report changes back through local broadcasts, which mark
 * the profile as changed. A new avatar goes picker, then system crop into a temp JPEG, then
 * object-storage upload, then save request 96. A successful save updates the in-memory user, the
 * local contact row and the chat SDK's user info, then broadcasts the change. Server replies are
 * routed by request id through the base class callbacks.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Avatarpath;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

public class MyInfoActivity extends BaseActivity {
    /**
     * Title-bar back button; its click goes through exitAndSaveInfo, the same path as the hardware
     * back key.
     */
    private ImageButton back;
    private ImageView headimg;
    private TextView title;
    private TextView name;
    private Button next;
    private String nickName;
    /**
     * Restored from and saved to instance state, and read by camera() as the source image for
     * cropping.
     */
    private String imagePathByCamera;
    /**
     * Request code for the system gallery chooser; onActivityResult routes code 1 to album().
     */
    private int albumRequestCode = 1;
    private int cameraRequestCode = 2;
    /**
     * Path of the most recent crop output file, reassigned by getTempFile each time a crop is
     * launched; onActivityResult code 3 displays it and nextBtnClick uploads it.
     */
    private String tempPath;
    /**
     * Set by addHeadPic whenever a real image path is shown and never cleared there; nextBtnClick
     * needs it together with a non-empty tempPath before uploading.
     */
    private boolean imgFlag = false;
    private AlertDialog dlg;
    private RelativeLayout qrcodelay;
    private RelativeLayout headlay;
    private RelativeLayout namelay;

    private View companylay;
    private View joblay;
    private TextView companytxt;
    private TextView jobtxt;
    private TextView ddcodetxt;

    private String companystr;
    private String jobstr;
    private String ddcodestr;
    private String oldavatorPath;
    /**
     * True when the screen edits an existing profile, false during the registration flow; it picks
     * the button label, the is_reg value sent on save and what happens after a successful save.
     */
    private boolean formset = false;
    /**
     * Code used to color the lettered avatar; addHeadPic falls back to mobile when it is empty.
     */
    private String ddcode;
    private View color_avatar;
    private ImageView color_img;
    private TextView avatar_name;
    private String mobile;

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;

    /**
     * Object key returned by the avatar upload; when set, saveuserinfo sends it and the success
     * handler stores it as the large avatar.
     */
    private String avatar_large;
    /**
     * Avatar path returned by the save response (first Avatarpath object).
     */
    private String avatar;
    private PersionDBClient mDdClient;
    /**
     * Set by any handled broadcast or a finished crop; when true, leaving the screen saves instead
     * of just finishing.
     */
    private boolean isPersonInfoChange = false;

    private DDPopupMenu mPopupMenu;
    /**
     * Request code for the in-app picture picker started by showPopupMenu.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;

    private ImageView authenticationArrow;
    private ImageView authenticationIconIv;
    private TextView authenticationNameTv;
    private RelativeLayout authenticationLayRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the restore just below already writes into
        // the name and next views.
        setContentView(R.layout.activity_myinfo);
        super.onCreate(savedInstanceState);
        // Only keys written by onSaveInstanceState are read back; absent strings stay null and
        // booleans default to false.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
            tempPath = savedInstanceState.getString("tempPath");
            oldavatorPath = savedInstanceState.getString("oldavatorPath");
            nickName = savedInstanceState.getString("nickName");
            imgFlag = savedInstanceState.getBoolean("imgFlag", false);
            formset = savedInstanceState.getBoolean("formset", false);
            if (!isNull(nickName)) {
                name.setText(nickName);
            }
            // The saved session cookie is pushed back into HttpUtil's static field so requests
            // made after recreation keep the same session.
            String sessionid = savedInstanceState.getString("sessionID");
            if (!isNull(sessionid)) {
                HttpUtil.sessionCookie = sessionid;
            }
        }
        // In edit mode the bottom button is relabelled as a finish action instead of the
        // registration "next" step.
        if (formset) {
            next.setText("完成");
        }

        checkAuthentication();
        // One receiver covers four actions: name, company, job and authentication changes; the
        // registration is undone in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.college.change.myname");
        mFilter.addAction("org.lanvavo.college.change.company");
        mFilter.addAction("org.lanvavo.college.change.job");
        mFilter.addAction("org.lanvavo.college.change.anthenticaiton");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        mDdClient = PersionDBClient.get(mappContext);
    }

    /**
     * Any received action, even an authentication change, marks the profile as changed, so backing
     * out afterwards runs a save. For example, after a job edit, back calls nextBtnClick, not
     * finish.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        isPersonInfoChange = true;
        if ("org.lanvavo.college.change.myname".equals(action)) {
            String newname = intent.getStringExtra("newname");
            // An empty new name is ignored here. A non-empty one also redraws the lettered avatar
            // when no photo is shown (no tempPath and no oldavatorPath), so the two letters follow
            // the new name.
            if (!isNull(newname)) {
                name.setText(newname);
                nickName = newname;
                if (isNull(tempPath) && isNull(oldavatorPath)) {
                    addHeadPic(null);
                }
            }
        } else if ("org.lanvavo.college.change.company".equals(action)) {
            String newname = intent.getStringExtra("newname");
            // Unlike the name branch, company and job are copied even when the extra is null.
            companytxt.setText(newname);
            companystr = newname;
        } else if ("org.lanvavo.college.change.job".equals(action)) {
            String newname = intent.getStringExtra("newname");
            jobtxt.setText(newname);
            jobstr = newname;
        } else if ("org.lanvavo.college.change.anthenticaiton".equals(action)) {
            checkAuthentication();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate so broadcasts stop reaching a destroyed
        // activity.
        broadcastManager.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Null or empty paths are skipped, and the restore reads them back as null.
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }
        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }
        if (!isNull(oldavatorPath)) {
            outState.putString("oldavatorPath", oldavatorPath);
        }
        // The nickname is re-read from the view so a name changed by broadcast is what gets
        // restored.
        nickName = name.getText().toString();
        if (!isNull(nickName)) {
            outState.putString("nickName", nickName);
        }
        outState.putBoolean("imgFlag", imgFlag);
        outState.putString("sessionID", HttpUtil.sessionCookie);
        outState.putBoolean("formset", formset);
        super.onSaveInstanceState(outState);
    }

    private void checkAuthentication() {
        HashMap<String, String> params = new HashMap<>();
        // With no current user the uid parameter is null.
        params.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());
        // Request 452 asks whether the user is authenticated; its reply is handled as raw JSON in
        // callBackForServerData, not through callBackForServerSucess.
        HttpRequest request = new HttpRequest(452, "https://service.example/aliauth/check.php", params) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {

        switch (request.getId()) {
            case 452:
                try {
                    JSONObject json = new JSONObject(data);
                    if (json != null) {
                        // A missing code stays -1 and falls into the not-authenticated branch.
                        int code = -1;
                        if (!json.isNull("code")) {
                            code = json.getInt("code");
                        }
                        log_i("--------------------------------------code:" + code);
                        // Code 0 means authenticated: the colored icon and the returned name are
                        // shown, and a tap opens the authentication screen with type "1". Any
                        // other code shows the normal icon and opens it with type "0".
                        if (code == 0) {
                            authenticationIconIv.setImageResource(R.drawable.authentication_icon);
                            if (!json.isNull("data")) {
                                JSONObject data_Json = json.getJSONObject("data");
                                if (!data_Json.isNull("name")) {
                                    String name = data_Json.getString("name");
                                    authenticationNameTv.setText(name);
                                }
                            }
                            // The click listener is replaced on every check, so it always matches
                            // the latest status.
                            authenticationLayRl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gotoAuthentication("1");
                                }
                            });
                        } else {
                            authenticationIconIv.setImageResource(R.drawable.authentication_icon_normal);
                            authenticationLayRl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gotoAuthentication("0");
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON the views keep whatever state they had before.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            // Reply to saveuserinfo. The name, job and company sent are copied into the current
            // user. The avatar is replaced only when both the returned avatar and the uploaded key
            // are non-empty, so a save without a new photo keeps the old one.
            case 96:
                avatar = ((MResult<Avatarpath>) result).getObjects().get(0).getAvatar();
                String name1 = name.getText().toString();
                User user = getCurrentUser();
                user.setNickname(name1);
                user.setUserjob(jobstr);
                user.setcompany(companystr);
                if (!isNull(avatar) && !isNull(avatar_large)) {
                    user.setAvatar(avatar);
                    user.setAvatarbig(avatar_large);
                }
                String userid = getCurrentUser().getId();
                // The locally stored contact row for this user is updated too, when it exists, so
                // other lists show the new name, job, company and avatar.
                if (mDdClient != null) {
                    SimpleUser suser = mDdClient.getuserbyuid(userid);
                    if (suser != null) {
                        suser.setNickname(name1);
                        if (!isNull(avatar) && !isNull(avatar_large)) {
                            suser.setAvatar(avatar);
                        }
                        suser.setjob(jobstr);
                        suser.setcompany(companystr);
                        mDdClient.update(suser);
                    }
                }
                getApplicationContext().setUser(user);
                getApplicationContext().setnote_name(name1, userid);
                // The chat SDK gets the new name and avatar; with no avatar the URI stays null.
                Uri headuri = null;
                String imgurl = user.getAvatar();
                if (!isNull(imgurl)) {
                    headuri = Uri.parse(imgurl);
                }
                UserInfo userinfo = new UserInfo(userid, name1, headuri);
                RongIM.getInstance().setCurrentUserInfo(userinfo);
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
                Intent intent = new Intent();
                // Other screens listening for this action can refresh the profile they show.
                intent.setAction("org.lanvavo.college.changemyinfo");
                mLocalBroadcastManager.sendBroadcast(intent);
                // In edit mode the caller receives RESULT_OK with changed=true and this screen
                // closes. In registration this screen stays open underneath and the invite screen
                // opens with fromreg=true.
                if (formset) {
                    mIntent.putExtra("changed", true);
                    setResult(RESULT_OK, mIntent);
                    finish();
                } else {
                    Intent i = new Intent(mContext, InviteMemberActivity.class);
                    i.putExtra("fromreg", true);
                    startActivity(i);
                }
                break;

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        String msg = null;
        switch (request.getId()) {
            // Ids 9 and 96 both show the server's message as a long toast; other ids fail silently
            // here.
            case 9:
                msg = result.getMsg();
                ToastUtils.showLongToast(mappContext, msg);
                break;
            case 96:
                msg = result.getMsg();
                ToastUtils.showLongToast(mappContext, msg);
                break;

        }
    }

    /**
     * Sends the text currently shown in the name, company and job views, not the cached fields.
     * avatar_large is added only after a successful upload. is_reg is "0" in edit mode and "1"
     * during registration.
     */
    private void saveuserinfo() {

        String uri = addSysWebService("webservice.php?m=Webservice&c=User&a=save_user");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("nickname", name.getText().toString());
        params.put("corporation", companytxt.getText().toString());
        params.put("job", jobtxt.getText().toString());
        if (!isNull(avatar_large)) {
            params.put("avatar_large", avatar_large);
        }
        if (formset) {
            params.put("is_reg", "0");
        } else {
            params.put("is_reg", "1");
        }
        params.put("v", getVersionString());
        HttpRequest updateRequest = new HttpRequest(96, uri, params) {
            @Override
            public Object parse(JSONObject data) throws RequestException {
                // The reply is parsed as a list of Avatarpath objects; the success handler reads
                // only the first one.
                return new MResult<Avatarpath>(data) {

                    @Override
                    public Avatarpath parse(JSONObject data) throws RequestException {
                        return new Avatarpath(data);
                    }
                };

            }
        };
        getDataFromServer(updateRequest);
    }

    /**
     * Returns true so the key is always consumed: it closes the popup if one is showing, otherwise
     * leaves through the save check.
     */
    @Override
    protected boolean onKeyBack() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
        } else {
            exitAndSaveInfo();
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        headimg = (ImageView) findViewById(R.id.headimg);
        name = (TextView) findViewById(R.id.nickname);
        next = (Button) findViewById(R.id.okbtn);
        qrcodelay = (RelativeLayout) findViewById(R.id.qrcodelay);
        headlay = (RelativeLayout) findViewById(R.id.headlay);
        namelay = (RelativeLayout) findViewById(R.id.namelay);
        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
        companylay = findViewById(R.id.companylay);
        joblay = findViewById(R.id.joblay);
        companytxt = (TextView) findViewById(R.id.companytxt);
        jobtxt = (TextView) findViewById(R.id.jobtxt);
        ddcodetxt = (TextView) findViewById(R.id.ddcode);

        //认证view start
        authenticationArrow = (ImageView) findViewById(R.id.authenticationArrow);
        authenticationIconIv = (ImageView) findViewById(R.id.authenticationIconIv);
        authenticationNameTv = (TextView) findViewById(R.id.authenticationNameTv);
        authenticationLayRl = (RelativeLayout) findViewById(R.id.authenticationLayRl);
        //认证view end

    }

    @Override
    protected void getExras() {
        // Outside edit mode every profile field stays null, so the view only shows what the user
        // types.
        formset = mIntent.getBooleanExtra("formset", false);
        if (formset) {
            User user = getCurrentUser();
            nickName = user.getNickname();
            jobstr = user.getUserjob();
            companystr = user.getcompany();
            ddcodestr = user.getusercode();
            oldavatorPath = user.getAvatar();
            ddcode = user.getusercode();
            mobile = user.getMobile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; for a cancelled pick or crop super.onActivityResult
        // is not called either.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    album(data);
                    break;
                case 2:
                    camera();
                    break;
                // Code 3 is the crop result. The cropped file was written to tempPath (return-data
                // is false), so it is wrapped as a file URI for the image loader and shown.
                case 3:
                    isPersonInfoChange = true;
                    String file = ImageDownloader.Scheme.FILE.wrap(tempPath);
                    addHeadPic(file);
                    break;
                case PIC_SEL_REQUEST_CODE:
                    // The picker returns its selection as a list of URIs under
                    // EXTRA_RETURN_RESULT.
                    List<Uri> listurl = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    dealImages(listurl);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setListener() {
        title.setText("我的资料");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exitAndSaveInfo();
            }
        });

        if (!isNull(nickName)) {
            name.setText(nickName);
        }
        if (!isNull(jobstr)) {
            jobtxt.setText(jobstr);
        }
        if (!isNull(companystr)) {
            companytxt.setText(companystr);
        }
        // Set even when null, since ddcodestr is only filled in edit mode.
        ddcodetxt.setText(ddcodestr);
        // oldavatorPath is null outside formset, so the lettered avatar is drawn; nickName may
        // still be empty at this point.
        addHeadPic(oldavatorPath);

        headlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The avatar can only be edited when online, because a new avatar has to be
                // uploaded before it is saved.
                if (!hasNetWork()) {
                    ToastUtils.showLongToast(mappContext, "无网络连接，不能编辑头像。");
                    return;
                }
                showPopupMenu();
            }
        });

        qrcodelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The QR content is the site URL with the user code as a query parameter: a site
                // URL S and code 123 give S?usercode=123.
                String code = getCurrentUser().getusercode();
                String avapath = getCurrentUser().getAvatar();
                String sharehttp = getSysInitInfo().getsys_website_url();
                String fullurl = sharehttp + "?usercode=" + code;
                creatteamdialog(fullurl, avapath);
            }
        });

        namelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gotoEditname();
            }
        });

        companylay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoEditCompany();
            }
        });

        joblay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoEditJob();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                nextBtnClick();
            }
        });

    }

    /**
     * Shared by the button and exitAndSaveInfo. An empty trimmed nickname only shows a toast, so
     * the user cannot leave a changed profile without a name.
     */
    private void nextBtnClick() {
        nickName = name.getText().toString().trim();
        if (isNull(nickName)) {
            ToastUtils.showLongToastRes(mappContext, R.string.nonickname);
        } else {
            // Uploads only when a photo is shown and tempPath points to a file that exists and is
            // not empty; an old avatar alone (tempPath null) goes straight to the save.
            if (imgFlag && !isNull(tempPath)) {
                File f = new File(tempPath);
                boolean hasFile = f.exists();
                long l = f.length();
                if (hasFile && l != 0) {
                    showProgressDialog(R.string.uploading);
                    // The upload callback does not run on the main thread. The key is captured and
                    // the progress dialog, avatar_large and the save request are handled inside
                    // runOnUiThread.
                    sendFileToOss("avatar/", tempPath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            final String key = request.getObjectKey();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    cancelProgressDialog();
                                    // Saving waits for the upload, so the request carries the new
                                    // object key.
                                    avatar_large = key;
                                    saveuserinfo();
                                }
                            });
                            log_w("send file ok");
                        }

                        @Override
                        public void onFailure(PutObjectRequest request,
                                              ClientException clientExcepion,
                                              ServiceException serviceException) {
                            // On upload failure nothing is saved and the user sees a network
                            // toast; the profile stays marked as changed.
                            cancelProgressDialog();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
                                }
                            });
                            if (clientExcepion != null) {
                                log_w("clientExcepion =" + clientExcepion.getMessage());
                            }
                            if (serviceException != null) {
                                log_w("serviceException =" + serviceException.getMessage());
                            }
                        }
                    });
                } else {
                    saveuserinfo();
                }
            } else {
                saveuserinfo();
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        String msg = null;
        switch (request.getId()) {
            case 9:
                // Progress dialogs are tied to request ids here and closed by id in
                // callAfterDataBack; request 452 shows none.
                showProgressDialog(R.string.uploading);
                break;
            case 96:
                msg = "请稍后";
                showProgressDialog(msg);
                break;

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            // Id 4 is not started from this class; its dialog is still closed here.
            case 4:
                cancelProgressDialog();
                break;
            case 9:
                cancelProgressDialog();
                break;
            case 96:
                cancelProgressDialog();
                break;

        }
    }

    /**
     * Gallery pick through a chooser, answered with albumRequestCode (1) and handled by album().
     */
    private void gotoalbum() {
        //从相册选择图片
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent wrapperIntent = Intent.createChooser(intent, getResources().getString(R.string.select_pic));
        mContext.startActivityForResult(wrapperIntent, albumRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * The picker is limited to one image; its result arrives with PIC_SEL_REQUEST_CODE.
     */
    private void showPopupMenu() {
        Intent intent = new Intent(mappContext,PictureSelActivity.class);
        intent.putExtra("maxselnum",1);
        startActivityForResult(intent,PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    private void camera() {
        // Crops the camera image with no size hint, so the output defaults to 640 by 640.
        editImage(imagePathByCamera, 3, 0, 0);
    }

    private void editImage(String path, int requestCode, int w, int h) {
        startPhotoZoom(Uri.fromFile(new File(path)), requestCode, w, h);
    }

    /**
     * System crop intent forced to a 1:1 square, writing a JPEG to a fresh temp file. The output
     * side is the smaller source side, capped at 640. For example 480×800 gives 480, 1080×1920
     * gives 640, and unknown size (0) gives 640.
     */
    private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // getTempUri also assigns tempPath, which the code 3 result relies on to find the cropped
        // image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        if (w != 0 && h != 0) {
            int min = w > h ? h : w;
            if (min < 640) {
                intent.putExtra("outputX", min);
                intent.putExtra("outputY", min);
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
        startActivityForResult(intent, requestCode);
    }

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Creates the save directory if needed and an empty uniquely named .jpg in it. If the file
     * cannot be created the error is ignored and the File is returned anyway.
     */
    private File getTempFile() {
        String storePath = FileUtil.getSavePath(mContext);
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The name is appended straight to storePath without adding a separator.
        tempPath = storePath + AppInfoUtil.getUniqueName() + ".jpg";
        File file = new File(tempPath);
        try {
            file.createNewFile();
        } catch (IOException e) {

        }
        return file;
    }

    private void album(Intent data) {
        Uri uri2 = null;
        if (data != null) {
            uri2 = data.getData();
            if (uri2.getScheme().startsWith("file")) {
                editImage(uri2.getPath(), 3, 0, 0);
            } else {
                // From Jelly Bean on, width and height are queried as well, so the crop size can
                // follow the smaller side. If that query returns no cursor, a second query asks
                // for DATA only and the size is passed as 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    String[] projection = {MediaStore.Images.ImageColumns.DATA, "width", "height"};
                    Cursor cursor = getContentResolver().query(uri2, projection, null, null, null);
                    if (cursor != null) {
                        int a = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        int b = cursor.getColumnIndexOrThrow("width");
                        int c = cursor.getColumnIndexOrThrow("height");
                        cursor.moveToFirst();
                        editImage(cursor.getString(a), 3, cursor.getInt(b), cursor.getInt(c));
                    } else {
                        String[] pro = {MediaStore.Images.ImageColumns.DATA};
                        Cursor cursor1 = getContentResolver().query(uri2, pro, null, null, null);
                        int a = cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor1.moveToFirst();
                        editImage(cursor1.getString(a), 3, 0, 0);
                    }
                } else {
                    String[] proj = {MediaStore.Images.ImageColumns.DATA};
                    Cursor cursor = getContentResolver().query(uri2, proj, null, null, null);
                    int a = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    editImage(cursor.getString(a), 3, 0, 0);
                }

            }
        }
    }
    /**
     * Only the first URI is used, matching the picker's one-image limit; a null or empty list does
     * nothing.
     */
    private void dealImages(List<Uri> uris){
        if(uris != null && uris.size() != 0){
            Uri uri2 = uris.get(0);
            if(uri2.getScheme().startsWith("file")){
                editImage(uri2.getPath(),3,0,0);
            }else{
                String[] proj = {MediaStore.Images.ImageColumns.DATA};
                Cursor cursor = getContentResolver().query(uri2,proj,null,null,null);
                int a = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                editImage(cursor.getString(a),3,0,0);
            }
        }
    }
    /**
     * A non-empty path shows the rounded photo and sets imgFlag. Otherwise a colored circle with
     * the last two letters of the nickname is shown.
     */
    private void addHeadPic(String path) {
        //设置控件显示
        if (!isNull(path)) {
            loadImageround_all(path, R.drawable.avator_up_img, headimg);
            headimg.setVisibility(View.VISIBLE);
            color_avatar.setVisibility(View.GONE);
            imgFlag = true;
        } else {
            headimg.setVisibility(View.INVISIBLE);
            color_avatar.setVisibility(View.VISIBLE);
            // With no code, the mobile number is used; it is assigned to ddcode, so later calls
            // reuse it.
            if (isNull(ddcode)) {
                ddcode = mobile;
            }
            int coderand = -1;
            if (!isNull(ddcode)) {
                int codelen = ddcode.length();
                // Integer.parseInt reads the last character of the code, which picks one of ten
                // circle drawables. For example a code ending in 7 uses bg_oval_7.
                String numstr = ddcode.substring(codelen - 1);
                coderand = Integer.parseInt(numstr);
            }
            // coderand stays -1 when there is no code; then no case matches and the circle keeps
            // its current drawable.
            switch (coderand) {
                case 0:
                    color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            int namelen = isNull(nickName) ? 0 : nickName.length();
            String shownamestr = null;
            // Names longer than two characters show their last two: "ABCD" shows "CD", "Li" shows
            // "Li", and a null name sets null text.
            if (namelen > 2) {
                shownamestr = nickName.substring(namelen - 2);
            } else {
                shownamestr = nickName;
            }
            avatar_name.setText(shownamestr);
        }
    }

    private void gotoAuthentication(String type) {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void gotoqrcodeactivity() {
        Intent i = new Intent(this, MyErweimaActivity.class);
        i.putExtra("type", 0);
        i.putExtra("avapath", getCurrentUser().getAvatar());
        startActivity(i);
    }

    /**
     * All three edit screens share EditNameActivity: name sends no type, company sends type 1 and
     * job sends type 2. No result is requested; handleEvent is where the new values reach this
     * class.
     */
    private void gotoEditname() {
        Intent i = new Intent(this, EditNameActivity.class);
        i.putExtra("name", nickName);
        startActivity(i);
    }

    private void gotoEditCompany() {
        Intent i = new Intent(this, EditNameActivity.class);
        i.putExtra("company", companystr);
        i.putExtra("type", 1);
        startActivity(i);
    }

    private void gotoEditJob() {
        Intent i = new Intent(this, EditNameActivity.class);
        i.putExtra("job", jobstr);
        i.putExtra("type", 2);
        startActivity(i);
    }

    /**
     * Leaving with changes runs the same validation and save as the button, so the screen closes
     * only after a successful save (edit mode) or stays while registration continues.
     */
    private void exitAndSaveInfo() {
        if (isPersonInfoChange) {
            nextBtnClick();
        } else {
            finish();
        }
    }

    private void creatteamdialog(String qrcodename, String avapath) {
        // The dialog is shown before its window content is replaced, and the views are looked up
        // from that window.
        dlg = new AlertDialog.Builder(MyInfoActivity.this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window wind = dlg.getWindow();
        wind.setWindowAnimations(R.style.dialog_style);
        wind.setContentView(R.layout.dialog_teamqrcode);
        ImageView qrcodeview = (ImageView) wind.findViewById(R.id.iv_qr_image);
        ImageView headview = (ImageView) wind.findViewById(R.id.avatar);
        TextView temptxt = (TextView) wind.findViewById(R.id.temptxt);
        temptxt.setText("扫一扫，加我为盯友");
        try {
            String str = new String(qrcodename.getBytes(), "utf-8");
            Bitmap map = com.zxing.encoding.QRCodeEncoder.createBitmap(str, 165, 37);
            qrcodeview.setImageBitmap(map);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The avatar is drawn over the QR image only when the user has one.
        if (!isNull(avapath)) {
            loadImageround(avapath, R.drawable.small_launcher, headview);
        }
    }
}
