/*
 * Collects a verification code sent by SMS or email and acts on it according to the "type" extra.
 * A successful send (request 2) starts a countdown on a background Time runnable. A successful
 * code check (request 3) yields a temp token, which is then passed to SetPasswordActivity, used to
 * change the phone number or bind an email, or returned to the caller. Requests 103 and 274 finish
 * the binding flows: they update the current user, broadcast the change locally and close the
 * screen. A local receiver closes the screen when a password-change broadcast arrives, and
 * onDestroy removes it and signals the countdown.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.TempToken;
import org.lanvavo.college.util.Time;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class VerifyCodeActivity extends BaseActivity {
	private EditText code;
	private Button vertify_next;
	private ImageButton back, closeBtn;
	private TextView second, timeunit, title,phone_t, send;
	private View again;
	private String username,exist_uid;
	/* 验证类型 1、短信验证码 2、邮件验证码 */
	private int validate_scene,validate_type;
	private TempToken mToken;
	private String type,email;
	Time timeRunable ;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verifycode);
		super.onCreate(savedInstanceState);
		// type, username and email are only assigned in getExras, so they must be set by this
		// point. For changepassword the regex masks the middle four of eleven digits, so
		// 13812345678 becomes 138****5678; a string with no run of eleven digits is shown
		// unchanged.
		if (!isNull(type)) {
			if(type.equals("changepassword")){
				String phone=username.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
				phone_t.setText("短信验证码将发送至:  "+phone);
			}else if(type.equals("bindemail")){
				phone_t.setText("验证码将发送至:  "+email);

			}else {
				phone_t.setText("短信验证码将发送至:  "+username);
			}

		}else {
			phone_t.setText("短信验证码将发送至:  "+username);
		}

		//监听修改密码的广播
		mFilter = new IntentFilter("org.lanvavo.college.changepassword");
		// The changepassword branch of request 3 opens SetPasswordActivity without finishing this
		// screen; this receiver closes it once the password-change broadcast arrives.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("org.lanvavo.college.changepassword".equals(action)) {
					//修改成功后关闭此界面
					finish();
				}
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver so it does not outlive the activity, and signals any running
		// countdown through setNoRunable.
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		if(timeRunable!=null){
			timeRunable.setNoRunable();
		}
		super.onDestroy();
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
		closeBtn = (ImageButton) findViewById(R.id.button_title_close);
		title = (TextView) findViewById(R.id.text_title);
		code = (EditText) findViewById(R.id.vertifycode);
		timeunit = (TextView) findViewById(R.id.timeunit);
		phone_t = (TextView) findViewById(R.id.phone_t);
		again = findViewById(R.id.again);
		send = (TextView) findViewById(R.id.send);
		second = (TextView) findViewById(R.id.second);
		vertify_next = (Button) findViewById(R.id.vertify_next);

	}

	@Override
	protected void getExras() {
		username = mIntent.getStringExtra("username");
		exist_uid = mIntent.getStringExtra("exist_uid");
		// validate_type defaults to 1 and validate_scene to 101. Type 2 sends and checks codes
		// against email, and any other value uses username.
		validate_type = mIntent.getIntExtra("validate_type", 1);
		validate_scene = mIntent.getIntExtra("validate_scene", 101);
		type = mIntent.getStringExtra("type");
		email = mIntent.getStringExtra("email");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.input_vertifycode);
		// Stays hidden until a request fails while type is "bind". The close button then finishes
		// the topmost CheckUserActivity and RegisterActivity, if they are on the stack, as well as
		// this screen.
		closeBtn.setVisibility(View.INVISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity checkActivity = ActivityStack.getTopActivity(CheckUserActivity.class);
                if (checkActivity != null) {
                    checkActivity.finish();
                }

				Activity registerActivity = ActivityStack.getTopActivity(RegisterActivity.class);
                if (registerActivity != null) {
                    registerActivity.finish();
                }
				finish();
			}
		});
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resends to the same address the code is later checked against: email for type 2,
				// username otherwise.
				if(validate_type==2){
					getCode(email,String.valueOf(validate_type),String.valueOf(validate_scene));
				}else{
					getCode(username,String.valueOf(validate_type),String.valueOf(validate_scene));
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		vertify_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code_str = code.getText().toString();
				// An empty entry only shows a toast; nothing is sent.
				if(isNull(code_str)){
					ToastUtils.showLongToastRes(mappContext,R.string.please_input_verify);
				}else{
					if(validate_type==2){
						verifyCode(email,code_str);
					}else{
						verifyCode(username,code_str);
					}
				}
			}
		});
		// Both the bindemail and bind flows end on this screen, so the button reads as a finishing
		// step.
		if(!isNull(type) && type.equals("bindemail")){
			vertify_next.setText("完成");
		}
		if(!isNull(type) && type.equals("bind")){
			vertify_next.setText("完成");
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Ids 2, 3 and 103 show a progress dialog that callAfterDataBack cancels; other ids, such
		// as 274, show none.
		switch (request.getId()) {
		case 2:
			showProgressDialog(R.string.coding);
			break;
		case 3:
			showProgressDialog(R.string.verifying_code);
			break;
		case 103:
			showProgressDialog("正在绑定邮箱");
			break;
		}
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 2:
			cancelProgressDialog();
			break;
		case 3:
			cancelProgressDialog();
			break;
		case 103:
			cancelProgressDialog();
			break;

		}
	}

	/**
	 * Each call starts a new Time on its own thread, bound to the countdown views; only the latest
	 * one is kept in timeRunable for setNoRunable.
	 */
	public void showCode() {
		timeRunable = new Time(this, second, send, timeunit, again);
		new Thread(timeRunable).start();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 2: {
			showCode();
			break;
		}
		case 3: {
			MResult<TempToken> res = (MResult<TempToken>) result;
			// The token is the first parsed object. The branches are tried in order, so a matching
			// type wins over the logintype and lastlogintype extras; if nothing matches, the
			// screen stays open and nothing more happens.
			mToken = res.getObjects().get(0);
			if(mToken==null){
				ToastUtils.showLongToast(mappContext,"temp_token为空");
			}else {
				if (!isNull(type) && type.equals("changepassword")) {
					// The countdown is signalled before leaving. The new-password screen gets the
					// current user's mobile rather than username.
					if(timeRunable!=null){
						timeRunable.setNoRunable();
					}
					Intent intent = new Intent(mContext, SetPasswordActivity.class);
					intent.putExtra("username", getCurrentUser().getMobile());
					intent.putExtra("temp_token", mToken.getTemp_token());
					intent.putExtra("type", "changepassword");
					startActivity(intent);
				} else if (!isNull(type) && type.equals("changephone")) {
					changeMobileNumber(mToken.getTemp_token());

				} else if (!isNull(type) && type.equals("bindemail")) {
					String email = code.getText().toString();
					bindemail(mToken.getTemp_token());
				} else if (!isNull(type) && type.equals("register")) {
					if(timeRunable!=null){
						timeRunable.setNoRunable();
					}
						Intent intent = new Intent(mContext, SetPasswordActivity.class);
						intent.putExtra("temp_token", mToken.getTemp_token());
						// exist_uid is forwarded only when present.
						if(!isNull(exist_uid)){
							intent.putExtra("exist_uid", exist_uid);
						}
						intent.putExtra("username", username);
						startActivity(intent);

				} else if (mIntent.getIntExtra("logintype", 0) == 275
						|| mIntent.getIntExtra("logintype", 0) == 276) {
					setResult(RESULT_OK);
					finish();
				} else if (!isNull(mIntent.getStringExtra("lastlogintype")) && mIntent.getStringExtra("lastlogintype").equals(QQ.NAME)
						|| !isNull(mIntent.getStringExtra("lastlogintype")) && mIntent.getStringExtra("lastlogintype").equals(Wechat.NAME)) {
					Intent data = new Intent();
					data.putExtra("temp_token", mToken.getTemp_token());
					data.putExtra("phonenumber", username);
					setResult(RESULT_OK, data);
					finish();
				}
			}

			break;
		}
		case 274: {
			// Saves the new number under two preference keys and on the current user, then
			// notifies org.lanvavo.college.changephone listeners before closing.
			Prefs.putString(mContext, "username", username);
			Prefs.putString(mContext, "edit_username", username);
			getCurrentUser().setMobile(username);
			ToastUtils.showLongToast(mContext,"绑定成功");
			Intent responseIntent = new Intent();
			responseIntent.setAction("org.lanvavo.college.changephone");
			responseIntent.putExtra("newphone", username);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(responseIntent);
			finish();
			break;
		}
		case 103: {
			ToastUtils.showLongToast(mappContext,"绑定成功!");
			getCurrentUser().setEmail(email);
			Intent responseIntent = new Intent();
			responseIntent.setAction("org.lanvavo.college.changeemail");
			responseIntent.putExtra("email", email);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(responseIntent);
			// Also closes the topmost Bind1Activity, so the user returns past the whole
			// email-binding flow.
			Activity activity = ActivityStack.getTopActivity(Bind1Activity.class);
			if (activity != null) {
				activity.finish();
			}

			finish();
			break;
		}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 2: {
			ToastUtils.showLongToast(mappContext,result.getMsg());

			break;
		}
		case 3: {
            ToastUtils.showLongToast(mappContext,result.getMsg());

			break;
		}
		case 103: {
			ToastUtils.showLongToast(mappContext,result.getMsg());

			break;
		}
		case 274: {
            ToastUtils.showLongToast(mappContext,result.getMsg());
			break;
		}
		}
		// Runs after any failed request, not just the listed ids, and reveals the close button in
		// the bind flow.
		if(!isNull(type) && type.equals("bind")){
			closeBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the email using both the session token and the temp token from the code check; the
	 * reply comes back as request 103.
	 */
	private void bindemail(String ttoken) {

		String murl = addSysWebService("webservice.php?m=Webservice&c=User&a=bind_email");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("temp_token", ttoken);
		params.put("v", getVersionString());

		getDataFromServer(new HttpRequest(
				103, murl, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

}
