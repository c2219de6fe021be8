/*
 * Lets the user enter a phone number or an email to bind, with the mode chosen by the "type" extra
 * ("1" phone, "2" email). In phone mode a number that passes the mobile check goes to getCode.
 * When request id 2 succeeds, the trimmed input and the type are passed on to Bind2Activity. In
 * email mode any input containing "@" goes straight to VerifyCodeActivity together with the
 * current user's mobile. Request 2 also drives a progress dialog and a failure toast.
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
import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 绑定账号  
 * 手机和邮箱
 */
public class Bind1Activity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private EditText editText;
	private Button next;
	private String type;
	private String phonenumber;
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views can already be looked up while
		// super.onCreate runs.
		setContentView(R.layout.activity_forgetpassword1);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch(req.getId()) {
		case 2:
			Intent it2=new Intent(mContext,Bind2Activity.class);
			// The field is read again at success time rather than from a saved copy, so any edit
			// made while the request was pending is what Bind2Activity receives.
			it2.putExtra("bindUserName", editText.getText().toString().trim());
			it2.putExtra("keytype", type);
			startActivity(it2);
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		switch(req.getId()) {
		case 2:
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
		back=(ImageButton)findViewById(R.id.button_title_left);
		title=(TextView)findViewById(R.id.text_title);
		editText=(EditText)findViewById(R.id.phonenumber);
		next=(Button)findViewById(R.id.phonum_next);
	}

	@Override
	protected void getExras() {
		// This may be null if the extra is missing. Then no branch in setListener or in the next
		// button matches, so the title and hint stay unchanged and the button does nothing.
		type=getIntent().getStringExtra("type");
	}

	@Override
	protected void setListener() {
		if("1".equals(type)) {//手机号
			title.setText(R.string.hint_input_phonum);
			editText.setHint(R.string.hint_input_phonum);
		} else if("2".equals(type)) {//邮箱号
			title.setText(R.string.hint_login_loginname);
			editText.setHint(R.string.hint_login_loginname);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if("1".equals(type)) {
					phonenumber=editText.getText().toString().trim();
					// When the check fails, this listener does nothing further.
					if(BaseUtil.isPhoneMobile(mappContext,phonenumber)) {
						getCode(phonenumber,type,"105");
					} 
				} else if("2".equals(type)) {
					email=editText.getText().toString().trim();
					// The only email check is the presence of "@". For example, "a@" passes, while
					// "ab.com" shows the error toast.
					if(!email.contains("@")) {
						ToastUtils.showLongToastRes(mappContext, R.string.error_code_102);
					} else {
						Intent it2=new Intent(mContext,VerifyCodeActivity.class);
						// The username sent is the logged-in user's mobile, not the typed email.
						// The email travels separately with validate_type 2 and validate_scene
						// 201.
						it2.putExtra("username", getCurrentUser().getMobile());
						it2.putExtra("type", "bindemail");
						it2.putExtra("email", email);
						it2.putExtra("validate_type", 2);
						it2.putExtra("validate_scene", 201);
						startActivity(it2);
					}
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch(req.getId()) {
		case 2:
			// A dialog opened here is closed in callAfterDataBack for the same id, so the two
			// switches must keep id 2 in step.
			showProgressDialog(R.string.coding);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch(req.getId()) {
		case 2:
			cancelProgressDialog();
			break;
		}
	}

}
