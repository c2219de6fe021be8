/*
 * Handles the verification-code step of a password reset or phone change: the user types the code
 * sent for username, and verifyCode submits it. The callbacks tell requests apart by id: 2 resends
 * a code, 3 checks a code, and 274 finishes a phone change. A successful id 3 yields a temp token,
 * which goes one of three ways depending on the launching intent's "type" and "logintype" extras.
 * Time runs on its own thread over the timer views, once at start and again after each resend.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.TempToken;
import org.lanvavo.college.util.Time;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 重置密码输入验证码
 *
 */
public class ForgetPassword2Activity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private String username;
	private EditText code;
	private TextView timeunit, send, second;
	private Button vertify_next;
	private View again;
	private TempToken mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that any view lookup made during the base onCreate already
		// sees this layout.
		setContentView(R.layout.activity_forgetpassword2);
		super.onCreate(savedInstanceState);
		showCode();
	}

	public void showCode() {
		new Thread(new Time(this, second, send, timeunit, again)).start();
	}

	@Override
	public void callBackForServerSucess(final HttpRequest request, final BaseResult result) {
		switch (request.getId()) {
			case 2:
				showCode();
				break;
			case 3:
				MResult<TempToken> uResult = (MResult<TempToken>) result;
				// The first object is taken as the token; a null entry only shows a toast and
				// leaves the screen open.
				mToken = uResult.getObjects().get(0);
				if (mToken == null) {
					ToastUtils.showLongToast(mappContext, "temp_token为空");
				} else {
					// A phone change hands the token to changeMobileNumber and returns at once, so
					// neither password path below runs.
					if (!isNull(mIntent.getStringExtra("type")) && mIntent.getStringExtra("type").equals("changephone")) {
						changeMobileNumber(mToken.getTemp_token());
						return;
					}
					// A missing logintype reads as 0, so a plain reset with no extra goes to
					// ForgetPassword3Activity; only 275 or 276 hands the token back to the caller
					// instead.
					if (mIntent.getIntExtra("logintype", 0) != 275 && mIntent.getIntExtra("logintype", 0) != 276) {
						// This local mIntent hides the inherited one inside this block; temp_token
						// and username are the extra names ForgetPassword3Activity reads.
						Intent mIntent = new Intent(mContext, ForgetPassword3Activity.class);
						mIntent.putExtra("temp_token", mToken.getTemp_token());
						mIntent.putExtra("username", username);
						startActivity(mIntent);
					} else {
						Intent fromIntent = new Intent();
						// The key here is temptoken, not temp_token as on the other path.
						fromIntent.putExtra("temptoken", mToken.getTemp_token());
						setResult(RESULT_OK, fromIntent);
						finish();
					}
				}
				break;
			case 274:
				ToastUtils.showLongToast(mappContext, "手机号更换成功");
				startActivity(new Intent(mContext, AccountManageActivity.class));
				break;
		}
	}

	@Override
	public void callBackForServerFailed(final HttpRequest request, final BaseResult result) {
		switch (request.getId()) {
			// Every id only shows the server's message, and the screen stays open so the user can
			// retry.
			case 2:
			case 274:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			case 3:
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
		code = (EditText) findViewById(R.id.vertifycode);
		timeunit = (TextView) findViewById(R.id.timeunit);
		again = findViewById(R.id.again);
		send = (TextView) findViewById(R.id.send);
		second = (TextView) findViewById(R.id.second);
		vertify_next = (Button) findViewById(R.id.vertify_next);
	}

	@Override
	protected void getExras() {
		username = mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.input_vertifycode);
		again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for a new code for the same username; when that succeeds as id 2, Time is
				// started again.
				getCode(username, "1", "106");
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
				String vertify_code = code.getText().toString();
				// An empty code is stopped here with a toast, and no request is sent.
				if (isNull(vertify_code)) {
					ToastUtils.showLongToastRes(mappContext, R.string.please_input_verify);
					return;
				}
				verifyCode(username, vertify_code);
			}
		});
		// This runs after the first setText, so a phone change replaces the verification-code
		// title.
		if (!isNull(mIntent.getStringExtra("type")) && mIntent.getStringExtra("type").equals("changephone")) {
			title.setText(R.string.change_phone);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 2:
				showProgressDialog(R.string.coding);
				break;
			case 3:
				showProgressDialog(R.string.verifying_code);
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Only ids 2 and 3 open a progress dialog in callBeforeDataBack, so only they close one
		// here; 274 has none.
		switch (request.getId()) {
			case 2:
				cancelProgressDialog();
				break;
			case 3:
				cancelProgressDialog();
				break;
		}
	}
}
