/*
 * Links a third-party login (openid, unionid and login type taken from the intent) to an existing
 * account by asking for that account's password. The finish button accepts a password of at least
 * six characters, keeps it in psw1 and passes it with the other extras to bindThirdLogin. Requests
 * 363 and 364 are handled the same way. On success the returned user is saved to Prefs together
 * with psw1 and the login details, and the local person database is cleared if the username
 * changed. Logineasemob then runs, earlier login screens are closed and FirstPageActivity opens.
 * Any failure reveals the close button, which backs out of the flow.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.User;

import xtom.frame.ActivityStack;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class BindThirdLoginAccountActivity extends BaseActivity {
	private ImageButton back;
	private ImageButton close;

	private Button finish;
	private EditText pswText1;
	private String openid;
	/**
	 * It starts as an empty string, but getExras replaces it with the "unionid" extra, which is
	 * null when that extra is absent.
	 */
	private String wx_unionid="";
	private String username;
	private String type;
	/**
	 * The finish button's click sets this, and the success callback later reads it and stores it
	 * as the saved password.
	 */
	private String psw1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bindthirdlogin);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
					
		case 363:
		case 364:
			MResult result6 = (MResult) result;
			// Only the first object of the reply is used. The local username declared below hides
			// the field of the same name.
			User user=(User) result6.getObjects().get(0);
			//用户数据
			String userId = user.getId();
			String username = user.getUsername();// 名字
			String nickName = user.getNickname();// 返回昵称
			String userJob = user.getUserjob();// 返回身份
			String userAvatar = user.getAvatar();// 返回头像
			String teamName = user.getTeamname();// 返回团队名字
			String teamId = user.getTeamid();// 返回团队id
			String rand_password=user.getRand_password();
			
			//登录名变化，所以需要清库
			if(!username.equals(Prefs.getString(mContext, "username"))) {
				PersionDBClient.get(mappContext).clear();
			}
			Prefs.putString(mContext,"lastlogintype",type);
			Prefs.putString(mContext,"openid",openid);
			Prefs.putString(mContext,"wx_unionid",wx_unionid);
			Prefs.putString(mContext, "automaticlogin", "on");
			// 记录用户信息
			Prefs.putString(mContext, "password",psw1);
			Prefs.putString(mContext,"userId",userId);
			Prefs.putString(mContext,"username",username);
			Prefs.putString(mContext,"nickName",nickName);
			Prefs.putString(mContext,"userJob",userJob);
			Prefs.putString(mContext,"userAvatar",userAvatar);
			Prefs.putString(mContext,"teamId",teamId);
			Prefs.putString(mContext,"teamName",teamName);
			Prefs.putString(mContext, "temppwd", rand_password);
			
			//环信
			getApplicationContext().Logineasemob();

			
			// 设备变更判断，如果服务器返回的不是这一台手机的唯一标识，将本地保存的此用户绑定设备id信息修改为true 
			String device_sn = user.getDevice_sn();
			// The key is per user, so userId 42 gives "bchanged_device_pb_42". This code only ever
			// sets it to true.
			if (!DeviceUtils.getDeviceSn(mContext).equals(device_sn)) {
				String changed_device_key = "bchanged_device_pb_" + userId;
				Prefs.putBoolean(mContext, changed_device_key, true);//切换过设备
			}			
			
			//用户授权码
			String user_secret = user.getUser_secret();
			Prefs.putString(mContext, "user_secret", user_secret);
			
			// The CheckUser, Register and Login screens are finished so that back from the home
			// page does not return into the login flow. Each lookup tolerates a screen that is
			// missing from the stack.
			Activity it = ActivityStack.getTopActivity(CheckUserActivity.class);
			if (null != it) {
				it.finish();
			}

			it = ActivityStack.getTopActivity(RegisterActivity.class);
			if (null != it) {
				it.finish();
			}
			
			it = ActivityStack.getTopActivity(LoginActivity.class);
			if (null != it) {
				it.finish();
			}
			// 进入主页
			startActivity(new Intent(mContext,FirstPageActivity.class));
			
			finish();
			// This is called right after finish so the fade animation applies to leaving this
			// screen.
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		// The close button is shown on any server failure, before the id switch, so even ids
		// without a toast reveal the exit.
		close.setVisibility(View.VISIBLE);
		switch (req.getId()) {
				
		case 363:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 364:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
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
		back = (ImageButton) findViewById(R.id.button_title_left);
		close = (ImageButton) findViewById(R.id.button_title_close);
		finish = (Button) findViewById(R.id.resetpsw_finish);
		pswText1 = (EditText) findViewById(R.id.restpsw_new1);
	}

	@Override
	protected void getExras() {
		openid=mIntent.getStringExtra("openid");
		wx_unionid=mIntent.getStringExtra("unionid");
		username=mIntent.getStringExtra("username");
		type=mIntent.getStringExtra("lastlogintype");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				psw1 = pswText1.getText().toString();
				if (isNull(psw1)) {
					ToastUtils.showLongToast(mappContext,"请输入密码");
				} else if (psw1.length() < 6) {
					ToastUtils.showLongToast(mappContext,"密码最少6位");
				} else {
						bindThirdLogin(openid,username,psw1,type,wx_unionid);//手机号或用户名或邮箱密码绑定
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the success path, this leaves LoginActivity on the stack and finishes
				// only CheckUser, Register and this screen.
				Activity it;
				it = ActivityStack.getTopActivity(CheckUserActivity.class);
				if (null != it) {
					it.finish();
				}
				it = ActivityStack.getTopActivity(RegisterActivity.class);
				if (null != it) {
					it.finish();
				}
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 363:
		case 364:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 363:
		case 364:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, int subCode) {
		super.callBackForGetDataFailed(errorCode,subCode);
		// Network-level failures also reveal the close button, after the base handling has run.
		close.setVisibility(View.VISIBLE);
	}

}
