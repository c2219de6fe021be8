/*
 * Collects a new password and, depending on the intent's "type", either registers an account or
 * sets or changes a password. A missing or unrecognised type leads to register(), which sends
 * request 4; its success stores the user and the login preferences, clears the local person
 * database, calls Logineasemob and opens PersonalInfoActivity. The other types call setPassword,
 * and success of request 358 saves the credentials, sends a local "changepassword" broadcast and
 * closes the screen. Type "setsmspassword" closes with a bottom-out animation on every exit path.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.User;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 
 * title:设置密码
 *
 */
public class SetPasswordActivity extends BaseActivity{
	private ImageButton back;
	private ImageButton close;
	private TextView title;
	private Button finish;
	private EditText pswText1;
	private String username;
	private String type;
	/**
	 * The default "" is overwritten by getExras, possibly with null; the click handler maps null
	 * or empty back to "".
	 */
	private String old_password = "";
	/**
	 * Read from the field at click time; both success callbacks save this value to preferences, so
	 * it must be set before a request is sent.
	 */
	private String psw1;
	private String temp_token;
	private String exist_uid;
	@Override
	protected void onCreate(Bundle arg0) {
		this.setContentView(R.layout.activity_setpassword);
		super.onCreate(arg0);
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult mResult) {
		switch(req.getId()){
		case 4:
			MResult<User> mUser = (MResult<User>) mResult;
			// Takes the first parsed object; setUser runs only when it is non-null.
			User user = mUser.getObjects().get(0);
			if (user != null) {
				getApplicationContext().setUser(user);
			}
			
			PersionDBClient.get(SetPasswordActivity.this).clear();
			
			// Stores credentials and the automatic-login flag so a later start can log in without
			// input.
			Prefs.putString(mContext, "automaticlogin", "on");
			Prefs.putString(mContext, "password", psw1);
			Prefs.putString(mContext, "username", username);
			Prefs.putString(mContext, "last_edit_username", username);
			
			getApplicationContext().Logineasemob();
			String user_secret = user.getUser_secret();
			Prefs.putString(mContext, "user_secret", user_secret);
			
			// 注册成功后先进入个人信息填写界面
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("breg", true);
			startActivity(intent);
			finish();
			break;
		case 358:
			ToastUtils.showLongToast(mContext, "设置成功");

			Prefs.putString(mContext, "automaticlogin", "on");
			Prefs.putString(mContext, "password", psw1);
			Prefs.putString(mContext, "username", username);
			
			Intent re_sms_in = new Intent();
			re_sms_in.setAction("org.lanvavo.college.changepassword");
			// "newphone" carries the username to receivers registered with LocalBroadcastManager
			// inside the app.
			re_sms_in.putExtra("newphone", username);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(re_sms_in);					
			finish();
			// The animation override follows finish so the screen slides out downward on the sms
			// path.
			if ("setsmspassword".equals(type)) {
				this.overridePendingTransition(R.anim.none, R.anim.bottom_out);
			}
			break;
		}
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult mResult) {
		switch(req.getId()){
		case 4:
			ToastUtils.showLongToast(mappContext, mResult.getMsg());
			break;
		case 358:
			ToastUtils.showLongToast(mappContext, mResult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Returns true only after the sms path has closed the screen itself; every other type
		// returns false.
		boolean bFlag = false;
		if ("setsmspassword".equals(type)) {
			this.finish();
			this.overridePendingTransition(R.anim.none, R.anim.bottom_out);
			bFlag = true;
		}
		return bFlag;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		close = (ImageButton) findViewById(R.id.button_title_close);
		title = (TextView) findViewById(R.id.text_title);
		finish = (Button) findViewById(R.id.resetpsw_finish);
		pswText1 = (EditText) findViewById(R.id.restpsw_new1);
	}

	@Override
	protected void getExras() {
		username = mIntent.getStringExtra("username");
		type = mIntent.getStringExtra("type");
		old_password = mIntent.getStringExtra("old_password");
		temp_token = mIntent.getStringExtra("temp_token");
		exist_uid = mIntent.getStringExtra("exist_uid");
	}

	@Override
	protected void setListener() {
		// A null type is treated as registration; only "changepassword" changes the hint and the
		// labels.
		if(isNull(type)){
			title.setText("设置密码");
			finish.setText("完成");
		}else if(type.equals("changepassword")){
			pswText1.setHint("输入新密码");
			title.setText("设置新密码");
			finish.setText("保存");
		}else{
			title.setText("设置密码");
			finish.setText("完成");
		}
		if ("setsmspassword".equals(type)) {
			back.setImageResource(R.drawable.close_window); 
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if ("setsmspassword".equals(type)) {
					SetPasswordActivity.this.finish();
					SetPasswordActivity.this.overridePendingTransition(R.anim.none, R.anim.bottom_out);
				}else{
					SetPasswordActivity.this.finish();
				}
			}
		});

		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty input, then length, then routing by type; e.g.
				// "abc12" has five characters and is rejected.
				psw1 = pswText1.getText().toString();
				if(isNull(psw1)){
				ToastUtils.showLongToast(mappContext, "请输入密码");
				}else if (psw1.length()<6) {
					ToastUtils.showLongToast(mappContext, "密码最少6位");
				}else if(!isNull(type)){//密码从找回密码或更改密码界面进来
					if(type.equals("changepassword")||type.equals("setnewpassword")){
						// Null or empty token and old password are sent as empty strings.
						if (isNull(temp_token)) {
							temp_token = "";
						}
						if (isNull(old_password)) {
							old_password = "";
						}
						setPassword(old_password, psw1, temp_token);
					}else if (type.equals("setsmspassword")) {
						// The sms path always sends an empty old password; temp_token is passed as
						// it is.
						old_password = "";
						setPassword(old_password, psw1, temp_token);
					}else{//密码从用户注册界面进来
						register();
					}
				}else{//密码从用户注册界面进来
					register();//注册
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes the top RegisterActivity and VerifyCodeActivity, when present, before
				// this screen, leaving the whole registration flow.
				Activity ra = ActivityStack.getTopActivity(RegisterActivity.class);
				if ( ra != null) {
					ra.finish();
				}
				ra = ActivityStack.getTopActivity(VerifyCodeActivity.class);
				if ( ra != null) {
					ra.finish();
				}
				SetPasswordActivity.this.finish();
			}
		});

	}

	private void register(){
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", psw1);
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtil.getDeviceSn(mContext));
		params.put("mobile_type", Build.MODEL);
		params.put("temp_token", temp_token);
		
		// A missing exist_uid is sent as "0".
		if(isNull(exist_uid)){
			params.put("exist_uid", "0");
		}else{
			params.put("exist_uid", exist_uid);
		}
		// Falls back to "未知" when no channel name has been stored.
		String channelname = Prefs.getString(mappContext, "ChannelName");
		if(isNull(channelname)){
			channelname = "未知";
		}
		params.put("channel_name", channelname);
		
		String version = "1.0.0";
		// Falls back to "1.0.0" when the package info lookup fails.
		try {
			version = AppInfoUtil.getVersionName(mContext);
		} catch (PackageManager.NameNotFoundException ex) {
			version = "1.0.0";
		}
		params.put("v", version);
		// Id 4 links this request to the callbacks above; the response JSON is wrapped as an
		// MResult of User objects.
		getDataFromServer(new HttpRequest(4, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws RequestException {

				return new MResult<User>(jobject) {
					@Override
					public User parse(JSONObject jobject) throws RequestException {
						return new User(jobject);
					}
				};
			}
		});
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		// The progress dialog is shown only for request 4 and closed in callAfterDataBack.
		switch(req.getId()){
		case 4:
			showProgressDialog("请稍后");
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch(req.getId()){
		case 4:
			cancelProgressDialog();
			break;
		}
	}
	
	
	@Override
	protected void callBackForGetDataFailed(int type, int page) {
		super.callBackForGetDataFailed(type, page);
		// After a failed data request the close button is made visible, so the user can leave the
		// flow.
		close.setVisibility(View.VISIBLE);
	}
}
