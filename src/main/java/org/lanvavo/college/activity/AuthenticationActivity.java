/*
 * Drives real-name verification: it fetches a token from the server, runs the RPSDK face check
 * with it, reports a pass back to the server, and switches the screen among start, success and
 * error panels. Requests are tagged 453 for the token, 452 for the status check used when the
 * "type" extra is "1", and 454 for the save after a pass. callBackForServerData dispatches on that
 * id. The token and ticket_id fields carry state from the 453 reply to the SDK call and to the 454
 * request, so those steps must run in that order. Starting first needs camera and storage
 * permission on Android 6.0 and later.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.exception.RequestException;

/**
 * 实名认证
 *
 */
public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;

    //设置实名认证
    private Button authenticationStartBt;
    /**
     * Panel holding the start button. Every outcome hides it in favour of the success or error
     * panel.
     */
    private LinearLayout authenticationStartLl;
    //实名认证成功
    private ImageView authenticationSuccessAvatarIv;
    private TextView authenticationSuccessNameTv;
    private TextView authenticationSuccessIdTv;
    private Button authenticationSuccessBackBt;

    private LinearLayout authenticationSuccessLl;

    //实名认证失败
    private TextView authenticationErrorInfoTv;
    private Button authenticationErrorAgainBt;

    private LinearLayout authenticationErrorLl;

    //头像没有图片时,默认图片
    private View color_avatar;
    private ImageView color_img;
    private TextView avatar_name;

    /**
     * Set only in the fallback branch of addHeadPic; its last character chooses the oval colour.
     */
    private String ddcode;


    /**
     * Filled from the 453 reply and passed to RPSDK.start in goAuthenticationOpeNext. A later 453
     * reply overwrites it, while a reply without a token keeps the old value.
     */
    private String token;//从人脸认证服务端业务请求接口获取到
    /**
     * Stored from the same 453 reply as token and sent back with the 454 save request.
     */
    private String ticket_id;//和token是一一对应关系

    /**
     * Ties the permission request made in onClick to its answer in onRequestPermissionsResult.
     */
    int REQUEST_PERMISSION_CAMERA = 9;

    /**
     * Read from the "type" extra. "1" makes onCreate open straight on the success panel and ask
     * the server for the stored details.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields used after super.onCreate are assigned only in findView and getExras, not
        // here, so this code must stay after the super call.
        setContentView(R.layout.activity_authentication);
        super.onCreate(savedInstanceState);
        title_bottom_line.setVisibility(View.GONE);
        text_title.setText("实名认证");

        // Any other value, including a missing extra, leaves the start panel in view.
        if ("1".equals(type)) {
            text_title.setText("");
            //已经实名认证,进入后显示成功信息
            checkAuthentication();
            // The success panel shows before the 452 reply arrives. Its name, ID and avatar stay
            // empty until callBackForServerData fills them.
            authenticationStartLl.setVisibility(View.GONE);
            authenticationErrorLl.setVisibility(View.GONE);
            authenticationSuccessLl.setVisibility(View.VISIBLE);

        }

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
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);

        authenticationStartBt = (Button) findViewById(R.id.authenticationStartBt);
        authenticationStartLl = (LinearLayout) findViewById(R.id.authenticationStartLl);
        authenticationSuccessAvatarIv = (ImageView) findViewById(R.id.authenticationSuccessAvatarIv);
        authenticationSuccessNameTv = (TextView) findViewById(R.id.authenticationSuccessNameTv);
        authenticationSuccessIdTv = (TextView) findViewById(R.id.authenticationSuccessIdTv);
        authenticationSuccessBackBt = (Button) findViewById(R.id.authenticationSuccessBackBt);
        authenticationSuccessLl = (LinearLayout) findViewById(R.id.authenticationSuccessLl);
        authenticationErrorInfoTv = (TextView) findViewById(R.id.authenticationErrorInfoTv);
        authenticationErrorAgainBt = (Button) findViewById(R.id.authenticationErrorAgainBt);
        authenticationErrorLl = (LinearLayout) findViewById(R.id.authenticationErrorLl);

        //头像没有图片时,默认图片
        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);


    }

    @Override
    protected void getExras() {
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void setListener() {
        // authenticationErrorAgainBt gets no listener here. Its action is set each time the error
        // panel appears, either to retry or to close.
        button_title_left.setOnClickListener(this);
        authenticationStartBt.setOnClickListener(this);
        authenticationSuccessBackBt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            case R.id.authenticationStartBt:

                // On API 23 and later, both runtime permissions must already be granted. Otherwise
                // they are requested and the flow resumes in onRequestPermissionsResult. Below API
                // 23 the token request starts at once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                        // Returns without starting verification; the permission answer decides
                        // what happens next.
                        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CAMERA);
                        return;
                    }
                }
                //其他认证页面
                goAuthenticationOpe();

                break;

            case R.id.authenticationSuccessBackBt:
                finish();
                break;

            default:
                break;
        }
    }

    // 系统询问用户是否开启某一权限时，每次返回的结果都封装在grantResults数组中
    // 在onRequestPermissionsResult()方法的最后一步处理即可：
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the array sent from onClick: index 0 is storage and
        // index 1 is camera.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意使用写手机存储
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意使用照相机
                    goAuthenticationOpe();
                } else {
                    //用户不同意调用照相机服务
                    AlertDialog goSetDialog = new AlertDialog.Builder(this)
                            .setTitle("去设置")
                            .setMessage("需要开启相机及存储权限才能使用此功能")
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Opens this package's details page in the system settings, so
                                    // the permissions can be granted by hand.
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goAuthenticationOpe();
                                }
                            }).create();
                    goSetDialog.show();
                }

            } else {
                //用户不同意写手机存储
                AlertDialog goSetDialog = new AlertDialog.Builder(this)
                        .setTitle("去设置")
                        .setMessage("需要开启相机及存储权限才能使用此功能")
                        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goAuthenticationOpe();
                            }
                        }).create();
                goSetDialog.show();
            }
        }
    }

    /**
     * 3.检查实名认证是否进行成功
     */
    private void checkAuthentication() {
        // Asks the server whether this user has passed verification. The reply, under id 452,
        // fills the success panel.
        HashMap<String, String> params = new HashMap<String, String>();
        // uid is null when there is no current user, and the request is still sent.
        params.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());
        getDataFromServer(new HttpRequest(452, "https://app.example/aliauth/check.php", params) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new BaseResult(jo);
            }
        });

    }

    /**
     * 1.实名认证开始动作
     */
    private void goAuthenticationOpe() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());
        // Id 453 also drives the progress dialog in callBeforeDataBack and callAfterDataBack. The
        // reply stores token and ticket_id, then calls goAuthenticationOpeNext.
        getDataFromServer(new HttpRequest(453, "https://app.example/aliauth/token.php", params) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new BaseResult(jo);
            }
        });
    }


    /**
     * 2.点击按钮,走认证信息的流程
     */
    private void goAuthenticationOpeNext() {
        // Called only from the 453 branch of callBackForServerData, so token always comes from a
        // reply received earlier.
        RPSDK.start(token, this, new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String s, String s1) {
                // Only AUDIT_PASS and AUDIT_FAIL change anything. The in-audit, not-verified and
                // exception outcomes leave the screen as it was.
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    //认证通过：
                    goSaveAuthentication();
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    //认证不通过
                    text_title.setText("");
                    // On failure the error panel shows without its info text, because there is no
                    // server message to display.
                    authenticationStartLl.setVisibility(View.GONE);
                    authenticationSuccessLl.setVisibility(View.GONE);
                    authenticationErrorLl.setVisibility(View.VISIBLE);
                    authenticationErrorInfoTv.setVisibility(View.GONE);

                    authenticationErrorAgainBt.setText("重新认证");
                    // Retrying starts again from a new token request rather than reusing the old
                    // token.
                    authenticationErrorAgainBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //其他认证页面
                            goAuthenticationOpe();
                        }
                    });

                } else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {
                    // 认证审核中
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                    // 未认证
                } else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {
                    // 系统异常
                }

            }
        });
    }


    /**
     * 4.实名认证信息保存
     */
    private void goSaveAuthentication() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser() == null ? null : getCurrentUser().getId());
        // Sends the ticket_id from the 453 reply, which belongs to the token used for the check
        // that passed. The outcome comes back under id 454.
        params.put("ticket_id", ticket_id);
        getDataFromServer(new HttpRequest(454, "https://app.example/aliauth/notify.php", params) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new BaseResult(jo);
            }
        });
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }


    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Only the token request shows a progress dialog; 452 and 454 run without one.
        switch (request.getId()) {
            case 453:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // Closes the dialog opened for 453 in callBeforeDataBack, matched by the same id.
        switch (request.getId()) {
            case 453:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // Parses the raw reply text for each id. For 452 and 453, action depends only on whether a
        // "data" object is present; for 454 it depends on "code".
        switch (request.getId()) {
            case 452:
                //3.已经认证通过,查询用户信息
                try {
                    JSONObject jo = new JSONObject(data);
                    if (null != jo) {
                        if (!jo.isNull("code")) {
                            jo.getInt("code");
                        }
                        if (!jo.isNull("errmsg")) {
                            jo.getString("errmsg");
                        }
                        if (!jo.isNull("data")) {
                            JSONObject dataJo = jo.getJSONObject("data");
                            if (!dataJo.isNull("identification_number")) {
                                String identification_number = dataJo.getString("identification_number");
                                // Keeps only the first and last characters with 16 asterisks
                                // between them. For example, "ABCDEFGH" shows as
                                // "A****************H".
                                authenticationSuccessIdTv.setText(identification_number.substring(0, 1) + "****************" + identification_number.substring(identification_number.length() - 1, identification_number.length()));
                            }
                            if (!dataJo.isNull("name")) {
                                String name = dataJo.getString("name");
                                authenticationSuccessNameTv.setText(name);
                            }
                            // With no avatar in the reply, an empty string is passed so that
                            // addHeadPic draws the coloured fallback.
                            if (!dataJo.isNull("avatar")) {
                                //加载头像图片
                                addHeadPic(dataJo.getString("avatar"));
                            } else {
                                //加载头像图片
                                addHeadPic("");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 453:
                //1.已开始认证,判断是否可以实名认证
                try {
                    JSONObject jo = new JSONObject(data);
                    if (null != jo) {
                        if (!jo.isNull("code")) {
                            jo.getInt("code");
                        }
                        if (!jo.isNull("errmsg")) {
                            jo.getString("errmsg");
                        }
                        if (!jo.isNull("data")) {
                            JSONObject dataJo = jo.getJSONObject("data");
                            // A missing token or ticket_id keeps its earlier value, and the SDK
                            // step still starts as long as "data" is present.
                            if (!dataJo.isNull("token")) {
                                token = dataJo.getString("token");
                            }
                            if (!dataJo.isNull("ticket_id")) {
                                ticket_id = dataJo.getString("ticket_id");
                            }
                            // Logs only whether a token was received, never its value.
                            log_i("-------------------------------token：" + (token == null ? "null" : "***"));
                            goAuthenticationOpeNext();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 454:
                //4.判断数据保存状态
                try {
                    JSONObject jo = new JSONObject(data);
                    if (null != jo) {
                        // code stays -1 when absent, which matches none of 0, 1002 or 1003, so the
                        // screen stays unchanged. Any other code behaves the same way.
                        int code = -1;
                        if (!jo.isNull("code")) {
                            code = jo.getInt("code");
                        }
                        // 0 means the save succeeded: show the success panel, announce the change,
                        // then fill in the details from "data".
                        if (0 == code) {
                            text_title.setText("");
                            authenticationStartLl.setVisibility(View.GONE);
                            authenticationErrorLl.setVisibility(View.GONE);
                            authenticationSuccessLl.setVisibility(View.VISIBLE);

                            //通知更换认证
                            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);//创建
                            // A local broadcast with this action reaches only receivers in this
                            // app's process and carries no extras.
                            Intent intent = new Intent();
                            intent.setAction("org.lanvavo.college.change.anthenticaiton");
                            mLocalBroadcastManager.sendBroadcast(intent);//发送
                            if (!jo.isNull("errmsg")) {
                                jo.getString("errmsg");
                            }
                            if (!jo.isNull("data")) {
                                JSONObject dataJo = jo.getJSONObject("data");
                                if (!dataJo.isNull("name")) {
                                    String name = dataJo.getString("name");
                                    authenticationSuccessNameTv.setText(name);
                                }
                                if (!dataJo.isNull("identification_number")) {
                                    String identification_number = dataJo.getString("identification_number");
                                    authenticationSuccessIdTv.setText(identification_number.substring(0, 1) + "****************" + identification_number.substring(identification_number.length() - 1, identification_number.length()));
                                }
                                if (!dataJo.isNull("avatar")) {
                                    //加载头像图片
                                    addHeadPic(dataJo.getString("avatar"));
                                } else {
                                    //加载头像图片
                                    addHeadPic("");
                                }
                            }
                        } else if (1002 == code) {
                            //该身份信息已在其他账号完成认证，不能重复认证
                            text_title.setText("");
                            // For 1002, the error panel shows the server-side reason, and its
                            // button restarts from a new token request.
                            authenticationStartLl.setVisibility(View.GONE);
                            authenticationSuccessLl.setVisibility(View.GONE);
                            authenticationErrorLl.setVisibility(View.VISIBLE);
                            authenticationErrorInfoTv.setVisibility(View.VISIBLE);
                            text_title.setText("");

                            authenticationErrorInfoTv.setText("该身份信息已在其他账号完成认证");
                            authenticationErrorAgainBt.setText("重新认证");
                            authenticationErrorAgainBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //其他认证页面
                                    goAuthenticationOpe();
                                }
                            });
                        } else if (1003 == code) {
                            //账号已经实名认证，无需重复认证
                            text_title.setText("");
                            // For 1003 the same panel is used, but its button reads "返回" and just
                            // closes the screen.
                            authenticationStartLl.setVisibility(View.GONE);
                            authenticationSuccessLl.setVisibility(View.GONE);
                            authenticationErrorLl.setVisibility(View.VISIBLE);
                            authenticationErrorInfoTv.setVisibility(View.VISIBLE);

                            authenticationErrorInfoTv.setText("账号已经实名认证，无需重复认证");
                            authenticationErrorAgainBt.setText("返回");
                            authenticationErrorAgainBt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加头像显示
     */
    private void addHeadPic(String headPic) {
        // An empty string, as passed when the reply has no avatar, takes the fallback branch.
        if (!isNull(headPic)) {
            loadImageround_all(
                    headPic,
                    R.drawable.authentication_avatar_def,
                    authenticationSuccessAvatarIv);
            authenticationSuccessAvatarIv.setVisibility(View.VISIBLE);
            color_avatar.setVisibility(View.GONE);

        } else {
            authenticationSuccessAvatarIv.setVisibility(View.INVISIBLE);
            color_avatar.setVisibility(View.VISIBLE);
            // ddcode is the user code, or the mobile number when the user code is empty.
            if (isNull(getCurrentUser().getusercode())) {
                ddcode = getCurrentUser().getMobile();
            } else {
                ddcode = getCurrentUser().getusercode();
            }
            int i = ddcode.length();
            // The last character picks one of ten oval backgrounds; a code ending in 7 gets
            // bg_oval_7.
            String string = ddcode.substring(i - 1);
            int ik = Integer.parseInt(string);
            switch (ik) {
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
                default:
                    break;
            }

            // Shows the last two characters of the nickname, or all of it when it has two or
            // fewer: "abcde" gives "de", while "ab" stays "ab".
            int len = getCurrentUser().getNickname().length();
            String str = null;
            if (len > 2) {
                str = getCurrentUser().getNickname().substring(len - 2);
            } else {
                str = getCurrentUser().getNickname();
            }
            avatar_name.setText(str);
        }

    }
}
