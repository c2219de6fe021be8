/*
 * Lists the account's phone and email and routes each row to the screen that changes it; the
 * screen itself sends no request. Values are reread from the current user on every resume, so
 * changes made on the screens it opens appear on return.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.User;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

/**
 * 账号与安全: the signed-in user's phone (changed after an identity check), password (changed with
 * the old one, or set by a user who signed in by SMS code) and email binding.
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private TextView phone;
	private TextView email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_accountmanage);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		User user = getCurrentUser();
		phone.setText(user.getMobile());
		email.setText(user.getEmail());
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		phone = (TextView) findViewById(R.id.account_phone);
		email = (TextView) findViewById(R.id.account_email);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("账号与安全");
		back.setOnClickListener(this);
		findViewById(R.id.account_phone_lay).setOnClickListener(this);
		findViewById(R.id.account_password_lay).setOnClickListener(this);
		findViewById(R.id.account_email_lay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves the back button and all three rows, keyed by view id.
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.account_phone_lay:
				// Changing the phone starts with verification rather than editing in place.
				startActivity(new Intent(mContext, VerificationActivity.class));
				break;
			case R.id.account_password_lay:
				// An empty stored password is taken as an account without one, such as a user who
				// signed in by SMS code. That user goes to setting a password, with type
				// setsmspassword and the mobile as username. Otherwise the modify screen asks for
				// the old password.
				if (isNull(Prefs.getString(mContext, "password"))) {
					startActivity(new Intent(mContext, SetPasswordActivity.class).putExtra("type", "setsmspassword")
							.putExtra("username", getCurrentUser().getMobile()));
				} else {
					startActivity(new Intent(mContext, ModifyPswActivity.class));
				}
				break;
			case R.id.account_email_lay:
				startActivity(new Intent(mContext, Bind1Activity.class).putExtra("type", "2"));
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
