/*
 * Drives the app's login screen, which has three ways in: phone number plus SMS code (the
 * default), username plus password, and QQ, WeChat or Weibo sign-in through ShareSDK. Every server
 * call is sent through inherited helpers and answered in callBackForServerSucess or
 * callBackForServerFailed, which pick the next step by request id. The SMS path chains responses
 * 3, 351 and 361 before a final login, and it branches to SMS registration (362) or to account
 * verification in VerifyAccountActivity. A third-party login that fails detours through
 * RegisterActivity to bind a phone and then registers via thirdRegister. Every successful login
 * writes the user's profile into Prefs and opens the next screen. onCreate also runs the app
 * upgrade check.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.UpGrade;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.TempToken;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.CountDownTime;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * ShareSDK results come back through thirdPartyLoginHandler, which is built with this activity as
 * its callback, so doWhenAuthComplete runs from handleMessage.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	private EditText loginname; // 用户名
	private EditText password; // 密码
	private Button login; // 登陆按钮
	private Button register; // 注册按钮
	private Button forgetname;
	private ImageButton delbtn;
	private ImageButton delbtn2;
	private ImageView qqlogin;
	private ImageView wechatlogin;
	private ImageView weibologin;
	private ImageButton showPwdBtn;
	private TextView lastLoginType;
	private Button loginModeBtn;

	private TextView sendCodeBtn;
	/**
	 * Set by the QQ, WeChat or Weibo button before authorize is called. doWhenAuthComplete,
	 * downloadImage and thirdRegister look the platform up again by this name, and a success
	 * response stores it as "lastlogintype".
	 */
	private String currentPlatformName = "";
	/**
	 * The platform's user id. It is sent as "openid" and saved to Prefs after a successful
	 * third-party login.
	 */
	private String thirdPartyId = "";
	/**
	 * Filled only for WeChat, from the platform db's "unionid" entry. For other platforms it keeps
	 * its last value.
	 */
	private String wx_unionid = "";
	private String nickname = "";
	private String sex = "";
	private String icronUrl = "";
	/**
	 * Set from the first object of an id 9 response.
	 */
	private UpImages thirdUserAvart;
	private TextView send;
	private View again;
	private TextView second;
	private TextView timeunit;
	/**
	 * Comes from RegisterActivity's result (request code 2) and is passed on to thirdRegister as
	 * "temp_token".
	 */
	private String temptoken;

	/**
	 * Set by the id 3 response. The 360 and 361 success paths, registerSMS, verifyPhone and
	 * onActivityResult code 3 all dereference it, so they depend on an id 3 response having
	 * arrived first.
	 */
	private TempToken mToken;

	/**
	 * The launching intent's "hasphone" extra. showNameInput uses it as the second choice for
	 * prefilling the name field.
	 */
	private String hasphone;//登录用户名

	private Handler thirdPartyLoginHandler;
	/**
	 * Only MSG_AUTH_COMPLETE is acted on in handleMessage. The error and cancel messages are sent
	 * but fall into its default branch.
	 */
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int LOAD_USER_ICON = 5;
	/**
	 * Both are captured on each login tap. username is reused later by the id 3 response and by
	 * verifyPhone.
	 */
	private String username;
	private String pw;
	private static final int LOGIN_MODE_USER_PASSWORD = 10;
	private static final int LOGIN_MODE_PHONE_CODE = 11;
	/**
	 * Both come from RegisterActivity's result. While mobileIsExist stays false, a 277/278 success
	 * may upload an avatar.
	 */
	private String mobileNumber = "";
	private boolean mobileIsExist = false;
	/**
	 * Switched only by loginPhonecodeModeUI and loginPasswordModeUI. The click and focus handlers
	 * branch on it.
	 */
	private int loginMode = LOGIN_MODE_PHONE_CODE;// 当前登录方式：默认手机验证码登录
	private Handler mHandler = new Handler();
	/**
	 * Stays "0" unless RegisterActivity returns a non-empty "exist_uid"; either way it is sent by
	 * thirdRegister.
	 */
	private String existUid = "0";
	/**
	 * Set by the id 351 response and forwarded to VerifyAccountActivity.
	 */
	private UidInfo uidInfo;
	/**
	 * Kept as a field so the dialog's anonymous button listeners can dismiss it.
	 */
	private AlertDialog dlg;

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		hasphone = getIntent().getStringExtra("hasphone");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. findView, which fills the view fields, is not
		// called here, so the view-dependent calls after super.onCreate rely on it having already
		// run.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		checkupgrade();
		// Built on the UI thread with this activity as callback, so ShareSDK's onComplete reaches
		// handleMessage.
		thirdPartyLoginHandler = new Handler(this);
		freshLastLoginType();

		// 默认验证码登录UI
		loginPhonecodeModeUI();
	}

	private void freshLastLoginType() {
		// "dinglogintype" holds the id of the last successful login response, except that 360 and
		// 362 are both stored as 360.
		String lastlogintype = Prefs.getString(mContext, "lastlogintype");
		int dinglogintype = Prefs.getInt(mContext, "dinglogintype");
		String showname = lastlogintype;
		// The label shows only when that id is one of the third-party ids. For example, a login
		// answered under 277 with lastlogintype equal to QQ.NAME shows R.string.qq in the label.
		// After an id 5 or 360 login the label is hidden.
		if (!isNull(lastlogintype)
				&& (dinglogintype == 277 || dinglogintype == 278
				|| dinglogintype == 275 || dinglogintype == 276)) {
			if (lastlogintype.equals(QQ.NAME)) {
				showname = getResources().getString(R.string.qq);
			} else if (lastlogintype.equals(Wechat.NAME)) {
				showname = getResources().getString(R.string.weixin);
			}
			String last_login_type = String.format(getResources().getString(R.string.last_login_type), showname);
			lastLoginType.setText(last_login_type);
			lastLoginType.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the label's space in the layout is kept.
			lastLoginType.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// When the "type" extra on mIntent is "changpwdfinish", the user goes on to
		// FirstPageActivity and this screen closes.
		String s = mIntent.getStringExtra("type");
		if (s != null && s.equals("changpwdfinish")) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}
	}

	@Override
	protected void findView() {
		loginname = (EditText) findViewById(R.id.username); // 用户名
		password = (EditText) findViewById(R.id.password); // 密码
		login = (Button) findViewById(R.id.login); // 登陆按钮
		register = (Button) findViewById(R.id.register); // 注册按钮
		forgetname = (Button) findViewById(R.id.forget_password);
		delbtn = (ImageButton) findViewById(R.id.delbtn);
		delbtn2 = (ImageButton) findViewById(R.id.delbtn2);
		qqlogin = (ImageView) findViewById(R.id.qqlogin);
		wechatlogin = (ImageView) findViewById(R.id.wechatlogin);
		weibologin = (ImageView) findViewById(R.id.weibologin);
		showPwdBtn = (ImageButton) findViewById(R.id.show_pwd);
		lastLoginType = (TextView) findViewById(R.id.last_login_type);
		loginModeBtn = (Button) findViewById(R.id.login_user_password);

		sendCodeBtn = (TextView) findViewById(R.id.send_phone_code);
		send = (TextView) findViewById(R.id.send);
		again = findViewById(R.id.again);
		second = (TextView) findViewById(R.id.second);
		timeunit = (TextView) findViewById(R.id.timeunit);

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Each case is the reply to the request with that id. Several replies start the next
		// request, so the SMS flow runs as 3, then 351, then 361 (or 362 on failure), then the
		// final login.
		switch (request.getId()) {

			case 2:// 获取手机验证码

				// The phone is remembered under "temp_input_phone", which loginPhonecodeModeUI
				// restores later. The first send button is then hidden and the countdown takes
				// over on send.
				Prefs.putString(mappContext, "temp_input_phone", loginname.getText().toString().trim());
				sendCodeBtn.setVisibility(View.GONE);
				showCode();

				break;

			case 3:
				/* 初次登录校验手机号码是否注册*/
				mToken = (TempToken) ((MResult) result).getObjects().get(0);
				if (mToken == null) {
					ToastUtils.showLongToast(mappContext, "temp_token为空");
				} else {
					// Asks for the user behind this phone, with "1" as the lookup kind. The reply
					// arrives as id 351 on success or on failure.
					getUserByPhone(username, "1");// 通过手机号获取用户：1
				}

				break;

			// The four third-party ids save platform name, openid and unionid, then fall through
			// with no break into the shared success path under case 5.
			case 275:
			case 276:
			case 277: // 第三方注册并登录
			case 278:

				// 第三方登录成功时记录登录方式
				Prefs.putString(mContext, "lastlogintype", currentPlatformName);

				Prefs.putString(mContext, "openid", thirdPartyId);

				Prefs.putString(mContext, "wx_unionid", wx_unionid);

			// The shared success path for password, SMS and third-party logins.
			case 5: // 普通登录
			case 360:
			case 362: // 短信注册并登录

				// True for every id except 5. For example, an SMS login answered as 360 also
				// stores true here.
				Prefs.putBoolean(mContext, "isthirdtypelogin", request.getId() != 5);
				// 360 and 362 are both stored as 360, so freshLastLoginType hides its label after
				// any SMS login.
				if (request.getId() == 360 || request.getId() == 362) {
					Prefs.putInt(mContext, "dinglogintype", 360);
				} else {
					Prefs.putInt(mContext, "dinglogintype", request.getId());
				}
				// This local hides the username field for the rest of the case. It rereads the
				// name box and caches it as "edit_username", which showNameInput prefers on the
				// next visit.
				String username = loginname.getText().toString(); // 用户名
				Prefs.putString(mContext, "edit_username", username);
				User user = (User) ((MResult) result).getObjects().get(0); // 返回的用户类

				String id = user.getId();// ID
				String na = user.getUsername();// 返回的名字
				String n = user.getNickname();// 返回的昵称
				String job = user.getUserjob(); // 返回的职业
				String pho = user.getAvatar(); // 返回的头像
				String stationid = user.getTeamid();   //（登录用户的部门id）
				String stationname = user.getTeamname(); //（登录用户的部门名称）
				String temppwd = user.getRand_password();

				// When the returned username differs from the one stored last time,
				// PersionDBClient's cache is cleared, so the previous account's data is not shown.
				if (!na.equals(Prefs.getString(mContext, "username"))) {
					// 账号不一样，清除缓存数据
					PersionDBClient pdb = PersionDBClient.get(mappContext);
					pdb.clear();
				}
				Prefs.putString(mContext, "automaticlogin", "on");// 自动登录

				//记住登录密码
				if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					Prefs.putString(mContext, "password", pw);// 密码
				} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
					Prefs.putString(mContext, "password", "");
				}
				Prefs.putString(mContext, "userId", id);// id
				Prefs.putString(mContext, "username", na);// 用户名
				Prefs.putString(mContext, "nickName", n);// 昵称
				Prefs.putString(mContext, "userJob", job); // 职位
				Prefs.putString(mContext, "userAvatar", pho); // 头像
				Prefs.putString(mContext, "teamId", stationid);
				Prefs.putString(mContext, "teamName", stationname);
				Prefs.putString(mContext, "temppwd", temppwd);
				// 277/278 open NewUserGuideActivity, 362 opens PersonalInfoActivity with "breg",
				// and anything else opens FirstPageActivity. Only 360 adds "loginsms" and the temp
				// token from mToken.
				if (request.getId() == 278 || request.getId() == 277) {
					// 第三方注册的新用户显示引导页
					startActivity(new Intent(mContext, NewUserGuideActivity.class));
					finish();

				} else {
					if (request.getId() == 362) {

						// 注册完成跳转到完善个人信息页面
						Intent intent = new Intent(mContext, PersonalInfoActivity.class);
						intent.putExtra("breg", true);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(mContext, FirstPageActivity.class);

						if (request.getId() == 360) {
							intent.putExtra("loginsms", true);
							intent.putExtra("temp_token", mToken.getTemp_token());
						}

						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
					}
				}
				/** 登录环信系统*/
				getApplicationContext().Logineasemob();

				//======== 第三方注册，上传资料======
				if (!mobileIsExist) {
					// 判断是否是QQ或者微信登陆
					if (request.getId() == 278 || request.getId() == 277) {
						if (imagePathByCamera != null) { // 上传头像
							getApplicationContext().sendImg("1", imagePathByCamera);
						}

					}
				}

				/*
				 * 检测是否更改过设备
				 */
				String device_sn = user.getDevice_sn();
				// If the device serial differs from the one the server returned, a per-user flag
				// is raised. For example, user id "42" sets "bchanged_device_pb_42" to true. The
				// flag is never cleared here.
				String mydevice_sn = DeviceUtil.getDeviceSn(mContext);
				if (!mydevice_sn.equals(device_sn)) {
					String bchanged_device_pb = "bchanged_device_pb_" + id;
					Prefs.putBoolean(mContext, bchanged_device_pb, true);
				}

				String user_secret = user.getUser_secret();
				Prefs.putString(mContext, "user_secret", user_secret);

				//登录成功后——缓存用户名
				if (5 == request.getId()) {
					String un = request.getParams().get("username");
					if (!isNull(un)) {
						Prefs.putString(mContext, "last_edit_username", un);
					}
				}
				break;

			case 9:// 获取用户头像

				String keytype = request.getParams().get("keytype");
				// Keeps the first parsed object of the id 9 reply as thirdUserAvart.
				thirdUserAvart = (UpImages) ((MResult) result).getObjects().get(0);
				if (keytype.equals("1")) {
				}

				break;

			case 351:// 通过手机号获取用户：是否进行身份验证

				// A user exists for this phone, so the next step asks the server whether this
				// device must be verified (request 361).
				uidInfo = (UidInfo) ((MResult) result).getObjects().get(0);
				verfyDevice(uidInfo);

				break;
			case 361:// 验证设备是否需要验证

				// 361 succeeding means the device needs no extra verification, so the SMS login
				// proceeds with the temp token.
				if (mToken == null) {
					ToastUtils.showLongToast(mappContext, "temp_token为空");
				} else {
					login(mToken.getTemp_token(), "", LoginType.SMS, null);
				}

				break;

			default:
				break;
		}
	}

	/* 请求失败*/
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Failures also drive the flow. 275/276 open RegisterActivity to bind a phone (request
		// code 2), 351 registers by SMS, and 361 asks for verification. Every other id shows the
		// server message.
		switch (request.getId()) {

			case 5: // 普通登录
				ToastUtils.showLongToast(mContext, result.getMsg());
				break;

			case 275:
			case 276:
				// 第三方登录失败，跳转绑定手机号
				startActivityForResult(new Intent(this, RegisterActivity.class).putExtra("type", "bind")
						.putExtra("openid", thirdPartyId).putExtra("unionid", wx_unionid)
						.putExtra("lastlogintype", currentPlatformName), 2);

				break;
			case 351:// 通过手机号未获取到用户

				registerSMS();

				break;
			case 361:// 设备需要验证

				verify_dialog();
				break;

			default:
				ToastUtils.showLongToast(mContext, result.getMsg());
				break;
		}
	}
	/**
	 * Shows the clear button for the name box only while the box has text.
	 */
	private TextWatcher watcher1 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s.length() == 0) {
				delbtn.setVisibility(View.GONE);
			} else {
				delbtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Also, in password mode, every edit blanks the cached "input_password" preference.
	 */
	private TextWatcher watcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s.length() == 0) {
				delbtn2.setVisibility(View.GONE);
			} else {
				delbtn2.setVisibility(View.VISIBLE);
			}

			if (loginMode == LOGIN_MODE_USER_PASSWORD) {
				Prefs.putString(mContext, "input_password", ""); // 清除缓存的密码
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void setListener() {
		// Prefills the name box before the listeners are attached, so the fill does not count as a
		// user edit.
		showNameInput();
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent); // 显示注册页面
				MobclickAgent.onEvent(mContext, "reg_fast");
			}
		});

		//忘记密码
		forgetname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, ForgetPassword1Activity.class);
				startActivity(intent); // 显示忘记密码页面
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				username = loginname.getText().toString(); // 用户名
				pw = password.getText().toString(); // 密码
				// Password mode refuses an empty name or an all-blank password. Code mode only
				// checks the phone format and passes the typed code to verifyCode without checking
				// it for emptiness.
				if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					// 用户名和密码不能为空
					if (isNull(username)) {
						ToastUtils.showLongToastRes(mappContext, R.string.nousername);
						return;
					}
					if (isNull(pw.trim())) {
						ToastUtils.showLongToastRes(mappContext, R.string.nopassword);
						return;
					} else {
						// Hides the soft keyboard from whichever field has focus before the
						// request is sent.
						if (loginname.isFocused()) {
							mInputMethodManager.hideSoftInputFromWindow(loginname.getWindowToken(), 0);
						}
						if (password.isFocused()) {
							mInputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
						}
						login(username, pw);
						MobclickAgent.onEvent(mContext, "login_general");
					}
				} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
					// 手机号码校验通过后校验验证码
					if (BaseUtil.isPhoneMobile(mappContext, username)) {
						verifyCode(username, pw);
					}
				}
			}
		});

		loginname.addTextChangedListener(watcher1);
		loginname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String tex = loginname.getText().toString();
					if (!isNull(tex)) {
						delbtn.setVisibility(View.VISIBLE);
					} else {
						delbtn.setVisibility(View.GONE);
					}
				} else {
					delbtn.setVisibility(View.GONE);
					String name = loginname.getText().toString().trim();
					if (loginMode == LOGIN_MODE_USER_PASSWORD) {
						if (isNull(name) || name.length() < 5) {
							ToastUtils.showLongToastRes(mappContext, R.string.reg_email_error);
						}
					} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
						if (isNull(name)) {
							ToastUtils.showLongToastRes(mappContext, R.string.error_empty_phone);
						} else {
							BaseUtil.isPhoneMobile(mappContext, name);
						}
					}
				}
			}
		});

		delbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginname.setText("");
			}
		});

		password.addTextChangedListener(watcher2);
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String tex = password.getText().toString();
					if (!isNull(tex)) {
						delbtn2.setVisibility(View.VISIBLE);

					} else {
						delbtn2.setVisibility(View.GONE);
					}
				} else {
					delbtn2.setVisibility(View.GONE);
				}
			}
		});

		delbtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});

		// 若认证过了则认为已经成功获取到用户信息，根据第三方平台id直接登录系统
		qqlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The platform name must be set before authorize, because later callbacks look the
				// platform up again by currentPlatformName.
				currentPlatformName = QQ.NAME;
				Platform qq = ShareSDK.getPlatform(currentPlatformName);
				authorize(qq);
				MobclickAgent.onEvent(mContext, "login_qq");
			}
		});
		wechatlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				currentPlatformName = Wechat.NAME;
				Platform wechat = ShareSDK.getPlatform(currentPlatformName);
				authorize(wechat);
				MobclickAgent.onEvent(mContext, "login_weixin");
			}
		});
		weibologin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				currentPlatformName = SinaWeibo.NAME;
				Platform sina = ShareSDK.getPlatform(currentPlatformName);
				authorize(sina);
			}
		});

		// 切换输入可见性
		showPwdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's selected state records whether the password is visible.
				// loginPasswordModeUI reads the same state when it switches modes.
				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 144
				} else {
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 129
				}
			}
		});

		// 切换登录模式
		loginModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginMode == LOGIN_MODE_PHONE_CODE) {
					loginPasswordModeUI();
				} else if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					loginPhonecodeModeUI();
				}
			}
		});

		// 获取验证码
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The button is disabled at once so double taps send one request. It is re-enabled
				// after 2000 ms once a request goes out, or immediately if the phone number is
				// rejected.
				v.setEnabled(false);
				String phone = loginname.getText().toString().trim();

				if (BaseUtil.isPhoneMobile(mappContext, phone)) {
					sendCodeBtn.postDelayed(new Runnable() {
						public void run() {
							sendCodeBtn.setEnabled(true);
						}
					}, 2000);
					getCode(phone, "1", "102");// 102表示获取登录的验证码:102
				} else {
					v.setEnabled(true);
				}
			}
		});

		// The resend button inside the countdown area follows the same disable and re-enable rule
		// as sendCodeBtn.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				String phone = loginname.getText().toString().trim();
				if (BaseUtil.isPhoneMobile(mappContext, phone)) {
					send.postDelayed(new Runnable() {
						public void run() {
							send.setEnabled(true);
						}
					}, 2000);
					getCode(phone, "1", "102");// 102表示获取登录的验证码:102
				} else {
					v.setEnabled(true);
				}
			}
		});

	}



	//显示名称
	private void showNameInput() {

		// Priority order: text already in the box, then hasphone, then "edit_username", then
		// "username", then "temp_input_user". Whichever is used, the cursor is placed at its end
		// and the clear button is shown.
		if (!TextUtils.isEmpty(loginname.getText().toString())) {
			loginname.setText(loginname.getText().toString());
			loginname.setSelection(loginname.getText().toString().length());
			delbtn.setVisibility(View.VISIBLE);
		} else {// 如果没有传递登录用户名过来
			if (!isNull(hasphone)) {
				loginname.setText(hasphone);
				loginname.setSelection(hasphone.length());
				delbtn.setVisibility(View.VISIBLE);
			} else {// 没有记住用户名，就使用上次缓存的用户名
				String tempName = Prefs.getString(mContext, "edit_username");// 上次登录的用户名
				if (!isNull(tempName)) {
					loginname.setText(tempName);
					loginname.setSelection(tempName.length());
					delbtn.setVisibility(View.VISIBLE);
				} else {// 没有曾经输入的用户名，则使用上次登录返回的用户名
					String name = Prefs.getString(mContext, "username");// 上次登录的用户名
					if (!isNull(name)) {
						loginname.setText(name);
						loginname.setSelection(name.length());
						delbtn.setVisibility(View.VISIBLE);
					} else {
						tempName = Prefs.getString(mContext, "temp_input_user");
						if (!isNull(tempName)) {
							loginname.setText(tempName);
							loginname.setSelection(tempName.length());
							delbtn.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

	}

	private void loginPhonecodeModeUI() {
		// Switches to SMS-code mode. The code box shows plain text and the visibility toggle is
		// hidden.
		loginMode = LOGIN_MODE_PHONE_CODE;
		loginModeBtn.setText(R.string.login_user_password);
		loginname.setHint(R.string.hint_input_phonum);
		password.setHint(R.string.input_vertifycode);
		password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 144
		again.setVisibility(View.VISIBLE);
		showPwdBtn.setVisibility(View.GONE);

		// The code box is cleared on every switch. The name box is refilled from
		// "temp_input_phone" only when it is empty.
		password.setText("");
		delbtn.setVisibility(View.GONE);
		if (loginname.getText().length() == 0) {
			String tempUser = Prefs.getString(mContext, "temp_input_phone");
			if (!isNull(tempUser)) {
				loginname.setText(tempUser);
				loginname.setSelection(tempUser.length());
				delbtn.setVisibility(tempUser.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}

	}

	public void showCode() {
		// Hands the countdown to CountDownTime, which is given the second, send, timeunit and
		// again views.
		CountDownTime time = new CountDownTime(LoginActivity.this, second, send, timeunit, again);
		time.startTime();
	}

	private void loginPasswordModeUI() {
		// Switches to password mode. The input type follows the toggle's selected state, so a
		// password left visible stays visible.
		loginMode = LOGIN_MODE_USER_PASSWORD;
		loginModeBtn.setText(R.string.login_identifying_code);
		password.setText("");
		loginname.setHint("手机号");
		password.setHint(R.string.password);
		again.setVisibility(View.GONE);
		showPwdBtn.setVisibility(View.VISIBLE);
		if (showPwdBtn.isSelected()) {
			password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 144
		} else {
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 129
		}
		// Refills the name box using showNameInput's priority order.
		showNameInput();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Picks the progress text by request id. The dialog is dismissed for every id in
		// callAfterDataBack.
		switch (request.getId()) {
			case 5:
				showProgressDialog(R.string.Logining);
				break;
			case 2:// 获取手机验证码
				showProgressDialog(R.string.coding);
				break;
			default:
				showProgressDialog("请稍后");
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 5: // 登录
				cancelProgressDialog();
				break;
			default:
				cancelProgressDialog();
				break;
		}
	}

	private void checkupgrade() {
		// 检测是否有更新
		SysInitInfo mSyinfo = getSysInitInfo();
		// The latest version comes from the server's init info. The installed version falls back
		// to "1.0" if the package lookup fails.
		String sys_last_version = mSyinfo.getSys_last_version();
		String nowVersion = "1.0";
		try {
			nowVersion = AppInfoUtil.getVersionName(mappContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		boolean bneedup = BaseUtil.isNeedUpDate(nowVersion, sys_last_version);

		// 判断是否需要更新
		if (bneedup) {
			// The update is mandatory only when the server's must-update flag is exactly "1".
			boolean bismustupdate = ("1".equals(mSyinfo.getSys_must_update()) && bneedup) ? true : false;
			if (bismustupdate) {
				UpGrade u = new UpGrade(this);
				// A mandatory update offers to install right away only when the stored downloaded
				// version equals the latest one and the saved package file still exists.
				if (sys_last_version.equals(Prefs.getString(mappContext, "loadversion"))) { // 已经下载了新版本
					String saveappdir = Prefs.getString(mappContext, "saveappdir");
					String saveappname = Prefs.getString(mappContext, "saveappname");
					File appfile = new File(saveappdir, saveappname);
					if (appfile.exists()) { // 存在安装包则直接安装,否者删除版本号
						u.alertmust_2(mSyinfo.getupdate_log(), mSyinfo.getpackage_filesize());
					} else {
						// Resetting "loadversion" to "1.0.0" stops the stored version from
						// matching sys_last_version, so the next check will not assume a package
						// is on disk.
						Prefs.putString(mappContext, "loadversion", "1.0.0");
						u.alertmust(mSyinfo.getupdate_log(), mSyinfo.getpackage_filesize(),
								mSyinfo.getandroid_update_url());
					}
				} else {
					u.alertmust(mSyinfo.getupdate_log(), mSyinfo.getpackage_filesize(),
							mSyinfo.getandroid_update_url());
				}
			} else if (bneedup) {
				UpGrade u = new UpGrade(this);
				// An optional update checks "loadnewversionpath" instead. If the package is there,
				// it offers to install it and returns before the download prompt.
				if (sys_last_version.equals(Prefs.getString(mappContext, "loadversion"))) { // 检测到已经下载了新的安装包则安装
					String stringExtra = Prefs.getString(mappContext, "loadnewversionpath");
					File destDir = new File(stringExtra);
					if (destDir.exists()) {
						u.alert3(installisener, cancellisener, getSysInitInfo().getupdate_log(),
								mSyinfo.getpackage_filesize(), mSyinfo.getandroid_update_url());
						return;
					} else {
						Prefs.putString(mappContext, "loadversion", "1.0.0");
					}
				}
				// The static UpGrade.isCheckUpGrade flag limits the optional download prompt to
				// once until something sets the flag again.
				if (UpGrade.isCheckUpGrade) {
					u.alert2(cancellisener, mSyinfo.getupdate_log(), mSyinfo.getpackage_filesize(),
							mSyinfo.getandroid_update_url(), sys_last_version);
					UpGrade.isCheckUpGrade = false;
				}
			}
		}
	}

	private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			String saveappdir = Prefs.getString(mappContext, "saveappdir");
			String saveappname = Prefs.getString(mappContext, "saveappname");
			// Opens the saved package with ACTION_VIEW and the APK MIME type.
			// FLAG_ACTIVITY_NEW_TASK is added because the start goes through mContext.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File destDir = new File(saveappdir, saveappname);
			intent.setDataAndType(Uri.fromFile(destDir), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};

	private DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	private void authorize(Platform plat) {
		if (plat != null) {
			// With a still-valid authorization the platform UI is skipped and the user logs in
			// with the stored id. Only QQ and WeChat have a login call here; any other platform
			// just returns.
			if (plat.isAuthValid()) {
				log_w("mlp plat.isAuthValid()");
				//已授权
				thirdPartyId = plat.getDb().getUserId();
				if (plat.getName().equals(QQ.NAME)) {
					login(thirdPartyId, "", LoginType.QQLOGIN, null);

				} else if (plat.getName().equals(Wechat.NAME)) {
					wx_unionid = plat.getDb().get("unionid");
					login(thirdPartyId, "", LoginType.WECHATLOGIN, wx_unionid);
				}
				return;
			}
			// Otherwise this activity becomes the listener, and showUser(null) fetches the user's
			// info. Its result arrives in onComplete, onError or onCancel with ACTION_USER_INFOR.
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			plat.showUser(null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_AUTH_COMPLETE:
				doWhenAuthComplete();
				break;
			default:
				break;
		}
		// Returning false tells the Handler that the message was not fully consumed.
		return false;
	}

	private void doWhenAuthComplete() {
		showProgressDialog(R.string.Logining);
		// Rereads the user's id, name and icon from ShareSDK's store. downloadImage later uses
		// these when registering. Any platform other than QQ or WeChat only closes the progress
		// dialog.
		Platform platform = ShareSDK.getPlatform(currentPlatformName);
		thirdPartyId = platform.getDb().getUserId();
		nickname = platform.getDb().getUserName();
		icronUrl = platform.getDb().getUserIcon();

		if (currentPlatformName.equals(QQ.NAME)) {
			login(thirdPartyId, "", LoginType.QQLOGIN, null);
		} else if (currentPlatformName.equals(Wechat.NAME)) {
			wx_unionid = platform.getDb().get("unionid");
			login(thirdPartyId, "", LoginType.WECHATLOGIN, wx_unionid);
		} else {
			cancelProgressDialog();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		log_w("mlp onCancel");
		// Only the user-info action is forwarded, and handleMessage ignores MSG_AUTH_CANCEL.
		if (action == Platform.ACTION_USER_INFOR) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		log_w("mlp onComplete");
		if (action == Platform.ACTION_USER_INFOR) {
			// The platform name and result map ride along in msg.obj, but doWhenAuthComplete
			// rereads everything from ShareSDK instead.
			Message msg = thirdPartyLoginHandler.obtainMessage();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res };
			thirdPartyLoginHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		log_w("mlp onError");
		if (action == Platform.ACTION_USER_INFOR) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();

		// For QQ, an error still leads to a login when a valid authorization is on record.
		if (null != platform) {
			if (platform.getName().equals(QQ.NAME)) {
				if (platform.isAuthValid()) {
					thirdPartyId = platform.getDb().getUserId();
					login(thirdPartyId, "", LoginType.QQLOGIN, null);
				}
			}
		}

	}

	/**
	 * 第三方登录无可用过的手机号码时，让用户输入手机号；账号验证后以短信方式登录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 is the return from RegisterActivity's phone binding and reads its extras. A
		// non-empty phone starts the third-party registration. Code 3 is the return from
		// VerifyAccountActivity and completes the SMS login.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					showProgressDialog(R.string.Logining);
					mobileNumber = data.getStringExtra("phonenumber");//获取注册手机号
					mobileIsExist = data.getBooleanExtra("phonehasexist", false);//是否已注册
					temptoken = data.getStringExtra("temp_token");
					if (!isNull(data.getStringExtra("exist_uid"))) {
						existUid = data.getStringExtra("exist_uid");
					}
					if (!isNull(mobileNumber)) {
						downloadImage();
					}
					break;
				case 3:
					login(mToken.getTemp_token(), "", LoginType.SMS, null);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Read only by the avatar-upload check in the success path.
	 */
	private String imagePathByCamera;

	private void downloadImage() {
		// It downloads nothing itself. It fills in missing profile data from ShareSDK's store,
		// which is needed when authorize took the valid-token path and never set nickname or
		// icronUrl. An icon of "/0" is treated as none and sent as an empty string.
		if (isNull(nickname) || isNull(icronUrl)) {
			Platform platform = ShareSDK.getPlatform(currentPlatformName);
			thirdPartyId = platform.getDb().getUserId();
			wx_unionid = platform.getDb().get("unionid");
			nickname = platform.getDb().getUserName();
			icronUrl = platform.getDb().getUserIcon();//获取头像地址
		}
		if (!isNull(icronUrl) && !icronUrl.equals("/0")) {
			thirdRegister(icronUrl);
		} else {

			thirdRegister("");
		}

	}

	/**
	 * 第三方注册or登录
	 */
	private void thirdRegister(String avatar_large) {
		// QQ maps to reg_qq with id 277 and an openid. WeChat maps to reg_weixin with id 278 and
		// openid plus unionid. Any other platform falls back to the plain login endpoint with id 5
		// and no openid.
		String url = null;

		int what = -1;
		HashMap<String, String> map = new HashMap<String, String>();
		if (currentPlatformName.equals(QQ.NAME)) {
			url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_qq");
			what = 277;
			map.put("openid", thirdPartyId);
		} else if (currentPlatformName.equals(Wechat.NAME)) {
			url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_weixin");
			what = 278;
			map.put("openid", thirdPartyId);
			map.put("unionid", wx_unionid);
		} else {
			url = addSysWebService("webservice.php?m=Webservice&c=Public&a=login");
			what = 5;
		}

		map.put("avatar_large", avatar_large); // 头像图片链接
		map.put("nickname", nickname); // 用户昵称
		map.put("temp_token", temptoken); // 临时标示，该字段值在第一次调用注册接口时返回
		map.put("device_type", "2"); // 设备类型（ 1 为 iphone、2 为 android、3 为 ipad、0 为 其它）
		map.put("device_sn", DeviceUtil.getDeviceSn(mContext)); // 设备号
		map.put("mobile_type", android.os.Build.MODEL); // 手机机型
		map.put("channel_name", BaseUtil.getMetaValue(mappContext, "UMENG_CHANNEL")); // 渠道名称
		// The "exist_uid" value is "0" unless the bind step reported an existing account.
		map.put("exist_uid", existUid); // 若已存在该手机号,可使用exist_uid进行登录
		map.put("v", getVersionString());
		// The reply is parsed as a User list, so success lands in the third-party branch of
		// callBackForServerSucess, and failure in its default branch.
		getDataFromServer(new HttpRequest(what, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<User>(jo) {
					@Override
					public User parse(JSONObject j) throws RequestException {
						return new User(j);
					}
				};
			}
		});
	}

	public void copyFile(String srcPath, String destPath) {
		// Copies only when the source exists, reading in 1444-byte chunks and printing the running
		// byte total. Any exception is printed and swallowed, so callers get no failure signal.
		int byteread = 0; // 读取的字节数
		int bytesum = 0;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			if (new File(srcPath).exists()) {
				in = new FileInputStream(srcPath);
				out = new FileOutputStream(destPath);
				byte[] buffer = new byte[1444];
				while ((byteread = in.read(buffer)) != -1) {
					bytesum += byteread;
					System.out.println(bytesum);
					out.write(buffer, 0, byteread);
				}
				in.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	/**
	 * 设置当前Actvity状态栏状态
	 */
	@Override
	protected void setStatusBar() {
		// Applied only on API 23 and above. It sets a fixed status bar color and asks the base
		// helper for dark status bar icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0及以上
			getWindow().setStatusBarColor(0xFFE7EFEF);
			int ui = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			getWindow().getDecorView().setSystemUiVisibility(ui);
		}
	}

	/**
	 * 验证弹框
	 */
	protected void verify_dialog() {
		// The dialog cannot be dismissed by tapping outside it. The layout is set on its window
		// after show(), replacing the default content.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);  //动画特效
		window.setContentView(R.layout.dialog_my4); //内容、布局
		window.setGravity(Gravity.CENTER_HORIZONTAL); //位置

		TextView message = (TextView) window.findViewById(R.id.msg);
		message.setText(R.string.dialog_identifying_tips);

		TextView cancelButton = (TextView) window.findViewById(R.id.cancel);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView confirm = (TextView) window.findViewById(R.id.ok);
		confirm.setText("验证");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming leads to account verification. Cancelling just closes the dialog and
				// leaves the user on this screen.
				dlg.dismiss();
				verifyPhone();
			}
		});
	}


	/**
	 * 验证账号
	 */
	private void verifyPhone() {
		// Request code 3 comes back to onActivityResult, which then logs in with mToken's temp
		// token.
		startActivityForResult(new Intent(this, VerifyAccountActivity.class)
				.putExtra("user_mobile", username).putExtra("temp_token", mToken.getTemp_token()).putExtra("uidInfo", uidInfo), 3);
	}

	/**
	 * 验证设备是否需要验证：
	 */
	private void verfyDevice(UidInfo uidInfo) {
		// A null uidInfo ends the flow with a toast. Otherwise request 361 is sent: success logs
		// in directly, and failure opens verify_dialog.
		if (uidInfo == null) {
			ToastUtils.showLongToast(mContext, "信息有误");
		} else {
			String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=verify_device");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", uidInfo.getUid()); // 验证账号通过后返回uid
			map.put("device_type", "2"); // 设备类型（ 1 为 iphone、2 为 android、3 为 ipad、0 为 其它）
			map.put("device_sn", DeviceUtil.getDeviceSn(mContext)); // 设备号
			map.put("v", getVersionString());
			getDataFromServer(new HttpRequest(361, url, map) {
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<BaseResult>(jo) {
						@Override
						public BaseResult parse(JSONObject j) throws RequestException {
							return new BaseResult(j);
						}
					};
				}
			});

		}
	}

	private void registerSMS() {
		// Called when no user matched the phone (351 failed). It registers with the temp token,
		// and success (362) opens PersonalInfoActivity.
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_sms");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("temp_token", mToken.getTemp_token()); // 发送第一步返回的temp_token
		map.put("device_type", "2"); // 设备类型（ 1 为 iphone、2 为 android、3 为 ipad、0 为 其它）
		map.put("device_sn", DeviceUtil.getDeviceSn(mContext)); // 设备号
		map.put("mobile_type", android.os.Build.MODEL); // 手机机型

		String channelName = Prefs.getString(mappContext, "ChannelName");

		// Unlike thirdRegister, the channel is read from the "ChannelName" preference and defaults
		// to "未知" when empty.
		map.put("channel_name", isNull(channelName) ? "未知" : channelName); // 渠道名称
		map.put("v", getVersionString());
		getDataFromServer(new HttpRequest(362, url, map) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<User>(jo) {
					@Override
					public User parse(JSONObject j) throws RequestException {
						return new User(j);
					}
				};
			}
		});
	}

}
