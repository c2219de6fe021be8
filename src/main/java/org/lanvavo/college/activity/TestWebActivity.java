/*
 * Web screen built on BaseWebActivity that loads one fixed page from the app's server, both on
 * creation and on reloadUrl. The title bar hides its right button, sets its title through
 * setTitleWords, and uses its left button and the back key to finish the screen. The H5 hooks are
 * left empty, and the server callbacks just pass through to the base class.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.BaseWebActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;

import xtom.frame.http.HttpRequest;

public class TestWebActivity extends BaseWebActivity{
	private TextView title;
	private ImageButton left;
	private ImageButton right;
	
	private Group groupinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dswebview);
		super.onCreate(savedInstanceState);
		loadUrl("http://203.0.113.10:8008/app/html/common/common.html");
	}
	@Override
	protected void reloadUrl() {
		loadUrl("http://203.0.113.10:8008/app/html/common/common.html");
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		// The base class's findView runs first, and then the title bar views are looked up.
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
	}

	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
	}
	
	@Override
	protected void h5openWebView(JSONObject obj) {}
	@Override
	protected void setTitleFromH5(String title) {}
	@Override
	protected void onH5StartGiveParams() {}
	@Override
	protected void setListener() {
		setTitle();
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void setTitle() {
		left.setImageResource(R.drawable.close_window);
		setTitleWords("");
	}
	protected void setTitleWords(String titlestr) {// 设置标题
		// When isNull reports the text as missing, the title view is hidden. Otherwise it is made
		// visible before the text is set, so a hidden title can appear again.
		if(isNull(titlestr)) title.setVisibility(View.GONE);
		else {
			title.setVisibility(View.VISIBLE);
			title.setText(titlestr);
		}
	}

	@Override
	public void otherMothdForH5(String type, JSONObject params) {}
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		super.callBeforeDataBack(httpRequest);
	}
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		super.callAfterDataBack(httpRequest);
	}
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
		super.callBackForServerSucess(httpRequest, baseResult);
	}
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
		super.callBackForServerFailed(httpRequest, baseResult);
	}
}
