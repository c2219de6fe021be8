/*
 * Shows the result of a top-up payment, driven by the success and url extras. On failure the image
 * switches to the failed picture and the button reads retry. The title back button and that button
 * both run back(), which on success also closes a WalletActivity found on the stack and broadcasts
 * the url so the page reloads. The hardware back key instead makes sure a FirstPageActivity exists
 * before this page finishes.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;

public class PaySuccessActivity extends BaseCompatActivity {
	private ImageButton back;
	private TextView title;
	private ImageView img;
	private Button paybtn2;
	
	/**
	 * Defaults to false, so a missing extra shows the failed state.
	 */
	private boolean success = false;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_paysuccess);
		
		if(!success){
			img.setImageResource(R.drawable.pay_failed);
			paybtn2.setText("重新支付");
		}
		img.setVisibility(View.VISIBLE);
		paybtn2.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}

	@Override
	protected boolean onKeyBack() {
		// When no FirstPageActivity is on the stack, one is started first, so leaving this page
		// still lands there.
		if(ActivityStack.getTopActivity(FirstPageActivity.class) == null){
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		img = (ImageView) findViewById(R.id.img1);
		paybtn2 = (Button) findViewById(R.id.paybtn2);
	}

	@Override
	protected void getExras() {
		success = getIntent().getBooleanExtra("success", false);
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void setListener() {
		title.setText("盯点充值");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		paybtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void back() {//结束本页，成功时同时关闭钱包页并通知刷新
		finish();
		if(success){//成功
			Activity mWalletActivity = ActivityStack.getTopActivity(WalletActivity.class);
			if(mWalletActivity != null){
				mWalletActivity.finish();
			}
			// The reload broadcast is sent only for a non-empty url, which receivers read from the
			// reloadurl extra.
			if(!isNull(url)){
				sendReloadUrlBroadcast(url);
			}
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	private void sendReloadUrlBroadcast(String reloadurl){
		// Sent through LocalBroadcastManager, so only receivers registered in this app for this
		// action get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.college.approve.h5.reload").putExtra("reloadurl", reloadurl));
	}
}
