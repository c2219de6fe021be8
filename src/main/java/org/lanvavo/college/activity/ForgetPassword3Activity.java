/*
 * Final step of a password reset: the user types the new password twice, and it is sent together
 * with the temp_token from the verification step. Request 7 posts the reset; on success, the
 * username, the new password and the auto-login flag are written to Prefs and login is called.
 * Response id 5 opens LoginActivity marked "changpwdfinish" and writes the same Prefs values. Both
 * ids share one progress-dialog pair and one failure toast.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 重置密码设置新密码
 *
 */
public class ForgetPassword3Activity extends BaseActivity {
	/**
	 * Read from the temp_token extra and sent under the same name in the reset request; it is null
	 * if the extra was absent.
	 */
	private String temp_token;
	private ImageButton back;
	private TextView title;
	private Button finish;
	private EditText pswText1, pswText2;
	private String username;
	/**
	 * Kept in a field because the success callbacks run later and need this password to store and
	 * to log in with.
	 */
	private String psw1;
	private String psw2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, as in the verification step, so lookups during the base
		// onCreate find this layout's views.
		setContentView(R.layout.activity_forgetpassword3);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBackForServerSucess(final HttpRequest request, final BaseResult result) {
		switch (request.getId()) {
			case 5:
				Intent mIntent = new Intent(mContext, LoginActivity.class);
				mIntent.putExtra("type", "changpwdfinish");
				startActivity(mIntent);
				Prefs.putString(mContext, "automaticlogin", "on");
				Prefs.putString(mContext, "password", psw1);
				Prefs.putString(mContext, "username", username);
				break;
			case 7:
				Prefs.putString(mContext, "automaticlogin", "on");
				Prefs.putString(mContext, "password", psw1);
				Prefs.putString(mContext, "username", username);
				// Logs in at once with the password just set, instead of sending the user back to
				// the login screen.
				login(username, psw1);
				break;
		}
	}

	@Override
	public void callBackForServerFailed(final HttpRequest request, final BaseResult result) {
		switch (request.getId()) {
			case 5:
			case 7:
				// Both ids show the server message and stay on this screen; no break is needed
				// because this is the last case.
				ToastUtils.showLongToast(mappContext, result.getMsg());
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
		pswText2 = (EditText) findViewById(R.id.restpsw_new2);
	}

	@Override
	protected void getExras() {
		temp_token = mIntent.getStringExtra("temp_token");
		username = mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.resetpassword);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: empty first field, empty second field, then a mismatch;
				// the first one that fails shows its toast and stops.
				psw1 = pswText1.getText().toString();
				if (isNull(psw1)) {
					ToastUtils.showLongToastRes(mappContext, R.string.ps_newpassword);
					return;
				}
				psw2 = pswText2.getText().toString();
				if (isNull(psw2)) {
					ToastUtils.showLongToastRes(mappContext, R.string.ps_newpasswordagain);
					return;
				}

				// For example, abc123 against abc124 fails here; only an exact, case-sensitive
				// match reaches resetPassword.
				if (!psw2.equals(psw1)) {
					ToastUtils.showLongToastRes(mappContext, R.string.newpassworderror);
					return;
				}
				resetPassword(psw1);
			}
		});
	}

	private void resetPassword(String new_password) {
		String url = addSysWebService("system_service.php?action=reset_password");

		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("temp_token", temp_token);
		pairs.put("new_password", new_password);

		// Id 7 links this request to the dialog and callback branches; parse keeps only a
		// BaseResult, because the callbacks need no payload.
		HttpRequest byr = new HttpRequest(7, url, pairs) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				BaseResult result = new BaseResult(json);
				return result;
			}
		};

		getDataFromServer(byr);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 7:
				showProgressDialog(R.string.newpasswording);
				break;
			case 5:
				showProgressDialog(R.string.Logining);
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 7:
				cancelProgressDialog();
				break;
			case 5:
				cancelProgressDialog();
				break;
		}
	}
}
