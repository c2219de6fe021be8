/*
 * First step of changing the password: the user types the current password, the server checks it,
 * and on success the screen for setting the new one opens. The finish button sends request 356 to
 * verify_old_password with the token, the typed password and the app version. The success callback
 * starts SetPasswordActivity with the mobile number, the trimmed old password and type
 * "changepassword". This screen stays open behind that step and closes when a local broadcast with
 * action "org.lanvavo.college.changepassword" arrives; the receiver is registered in onCreate and
 * unregistered in onDestroy. A forgot-password link goes to VerifyCodeActivity instead.
 */
package org.lanvavo.college.activity;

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

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;

/**
 * 修改密码：先校验旧密码
 */

public class ModifyPswActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;
	private Button finish;
	private EditText pswText1;
	private TextView forget_password;

	/**
	 * Kept as fields so that onDestroy unregisters the same receiver instance that onCreate
	 * registered.
	 */
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;

	private String phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modifypassword);
		super.onCreate(savedInstanceState);
		/**
		 * 广播接收器，要关闭该activity
		 */
		mFilter = new IntentFilter(
				"org.lanvavo.college.changepassword");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The action is compared again even though the filter already restricts it, so
				// only this exact broadcast closes the screen.
				if ("org.lanvavo.college.changepassword"
						.equals(action)) {
					finish();
				}
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if onCreate got far enough to create the receiver. Without this call
		// the manager would keep holding the finished activity through its receiver.
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 15:
			ToastUtils.showLongToastRes(mappContext, R.string.modify_pwd_ok);
			finish();
			break;
		case 356:
			// The server accepted the old password, so it is forwarded trimmed, with the current
			// user's mobile number. This screen is not finished here; it waits for the broadcast.
			Intent intent = new Intent(mContext, SetPasswordActivity.class);
			intent.putExtra("username", getCurrentUser().getMobile());
			intent.putExtra("old_password", pswText1.getText().toString().trim());
			intent.putExtra("type", "changepassword");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 15:

			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 356:

			// A rejected or failed check only shows the server's message, leaving the typed text
			// in place for another try.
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
		title = (TextView) findViewById(R.id.text_title);
		finish = (Button) findViewById(R.id.resetpsw_finish);
		pswText1 = (EditText) findViewById(R.id.restpsw_new1);
		forget_password = (TextView) findViewById(R.id.forget_password);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw field text is sent as typed, with no local empty check. Only the copy
				// forwarded on success is trimmed.
				String newpsw1 = pswText1.getText().toString();
				verifyOldPassword(newpsw1);
			}
		});
		forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type "changepassword" matches the one set on the success path, and the scene
				// code is passed through unchanged for the verification screen.
				Intent intent = new Intent(mContext, VerifyCodeActivity.class);
				intent.putExtra("username", getCurrentUser().getMobile());
				intent.putExtra("type", "changepassword");
				intent.putExtra("validate_scene", 106);
				startActivity(intent);
			}
		});
	}

	private void verifyOldPassword(String old_password) {
		String url = addSysWebService("webservice.php?m=Webservice&c=User&a=verify_old_password");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getToken());
		paramsMap.put("old_password", old_password);
		paramsMap.put("v", getVersionString());
		HttpRequest request = new HttpRequest(356, url, paramsMap) {

			@Override
			public Object parse(JSONObject jobject) throws RequestException {

				// The response is wrapped as an MResult of BaseResult; the callbacks here read
				// only its message.
				return new MResult<BaseResult>(jobject) {
					@Override
					public BaseResult parse(JSONObject jobject)
							throws RequestException {
						return new BaseResult(jobject);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 15:
			showProgressDialog(R.string.xgmm);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 15:
			cancelProgressDialog();
			break;
		}
	}

}
