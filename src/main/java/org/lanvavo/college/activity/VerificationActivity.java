/*
 * Checks the user's current phone number before it is changed. setListener shows the stored mobile
 * number masked and validates what the user types, then verifyOldMobile sends it as old_mobile in
 * request 355. Success opens RegisterActivity with type "changephone", and failure shows a toast.
 * This screen stays open during that flow and closes itself when a local broadcast with action
 * "org.lanvavo.college.changephone" arrives; the receiver is registered in onCreate and removed in
 * onDestroy.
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

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 身份验证，更换手机号
 */

public class VerificationActivity extends BaseActivity{

	private Button next;
	private TextView title;
	private TextView showphonenum;
	private EditText inputphonenumber;
	private String phonenumber;
	private ImageButton back;
	private BroadcastReceiver mReceiver;
	/**
	 * The receiver must be unregistered through this same manager instance in onDestroy.
	 */
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the lookups in findView have this layout
		// to search.
		setContentView(R.layout.activity_verification);
		super.onCreate(savedInstanceState);
		this.mFilter = new IntentFilter(
				"org.lanvavo.college.changephone");
		this.mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context mcontext, Intent mintent) {
				if ("org.lanvavo.college.changephone"
						.equals(mintent.getAction())) {
					finish();
				}
			}
		};
		// The manager is obtained with the application context, so it is not tied to this
		// activity, and the receiver has to be removed explicitly in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void callBackForServerSucess(final HttpRequest task, BaseResult baseResult) {
		switch (task.getId()) {
			case 355:
				// The next screen opens on top, and this one is not finished here; it closes when
				// the changephone broadcast arrives.
				Intent intent = new Intent(mContext,RegisterActivity.class);
				intent.putExtra("type", "changephone");
				startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest task, BaseResult baseResult) {
		switch (task.getId()) {
			case 355:
				ToastUtils.showLongToast(mappContext, "手机号不正确");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest task) {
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
		back=(ImageButton) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.text_title);
		showphonenum=(TextView) findViewById(R.id.showphonenum);
		inputphonenumber=(EditText) findViewById(R.id.phonenumber);
		next = (Button) findViewById(R.id.phonum_next);
	}

	@Override
	protected void onDestroy() {
		// mReceiver is set in onCreate, so this check skips unregistering only if onCreate stopped
		// before that point.
		if (this.mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("身份验证");
		String phonenums = getCurrentUser().getMobile();
		if(!isNull(phonenums)){
			// Only an 11-digit number is masked and shown. For example, "13812345678" matches
			// (\d{3})\d{4}(\d{4}) and becomes "138****5678". Any other length leaves the prompt as
			// the layout defines it.
			if(phonenums.length()==11){
				String regex = "(\\d{3})\\d{4}(\\d{4})";
				String replacement = "$1****$2";
				String text = phonenums.replaceAll(regex, replacement);
				showphonenum.setText("请输入完整手机号："+text);
			}
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phonenumber = inputphonenumber.getText().toString().trim();
				if (isNull(phonenumber)) {
					ToastUtils.showLongToast(mContext, "手机号不能为空");
					return;
				}
				// Accepts 11 digits that start with 1 followed by a digit from 3 to 9.
				// "13912345678" passes, while "12912345678" and any 10-digit number fail.
				if (!phonenumber.matches("^[1][3-9]\\d{9}$")) {
					ToastUtils.showLongToast(mappContext, "手机号不正确");
					return;
				}
				verifyOldMobile(phonenumber);
			}

		});
	}

	// 验证原手机号
	private void verifyOldMobile(String phonenumber) {
		String url = addSysWebService("webservice.php?m=Webservice&c=User&a=verify_old_mobile");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", getToken());
		p.put("old_mobile",phonenumber);
		p.put("v", getVersionString());
		// The reply carries no data used here; only whether request 355 succeeds or fails matters.
		getDataFromServer(new HttpRequest(355, url, p) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json){
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest task) {
	}

}
