/*
 * Shows a near-empty page titled for NFC check-in, with the right title button hidden and the back
 * button closing the page. No network requests are handled. openMain brings FirstPageActivity to
 * the front if it is on the activity stack, starts StartActivity otherwise, and closes this page
 * either way.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;

public class NFCTestActivity extends BaseActivity {
	private TextView title;
	private ImageButton back;
	private Button right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_nfctest);
		super.onCreate(savedInstanceState);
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
		title = (TextView) this.findViewById(R.id.text_title);
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (Button) this.findViewById(R.id.button_title_right);
	}

	@Override
	protected void getExras() {	
	}

	@Override
	protected void setListener() {
		title.setText("盯盯NFC打卡");
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}
	
	public void openMain(View v) {
		// No FirstPageActivity on the stack means the app's main flow is not running, so it is
		// started from StartActivity.
		if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, StartActivity.class));
		} else {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
		finish();
	}
}
