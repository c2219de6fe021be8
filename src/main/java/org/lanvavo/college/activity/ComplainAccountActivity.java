/*
 * Collects a complaint and posts it to the same feedback action as AdviceActivity, identified by a
 * phone number from the caller instead of a token. A progress dialog covers the request; success
 * reports RESULT_OK so the caller can close, and failure shows the server's message.
 */
package org.lanvavo.college.activity;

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
import xtom.frame.util.ToastUtils;

/**
 * 申诉: a user who can't prove an account is his (VerifyAccountActivity) sends a complaint
 * about the phone number; the screen that started it closes when it is sent.
 */
public class ComplainAccountActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private EditText content;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reuses the feedback layout; only the title text differs.
		setContentView(R.layout.activity_advice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		content = (EditText) findViewById(R.id.advice_content);
		submit = (Button) findViewById(R.id.advice_submit);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText(R.string.complain);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input of only spaces is refused without a request.
				String text = content.getText().toString().trim();
				if (isNull(text)) {
					ToastUtils.showLongToast(mappContext, "请输入申诉理由");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				// The number is read at tap time from the user_mobile extra.
				params.put("mobile", mIntent.getStringExtra("user_mobile"));
				params.put("content", text);
				// Id 1 isn't checked, since it is the only request.
				getDataFromServer(new HttpRequest(1, addSysWebService("system_service.php?action=save_feedback"), params) {
					@Override
					public Object parse(JSONObject jo) throws RequestException {
						return new BaseResult(jo);
					}
				});
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		ToastUtils.showLongToast(mappContext, "申诉已提交");
		// RESULT_OK tells the caller the complaint went through.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Failure leaves the text in place for another try.
		ToastUtils.showLongToast(mappContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Paired with cancelProgressDialog after the request.
		showProgressDialog("请稍后");
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		cancelProgressDialog();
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
