/*
 * Lets the user pick entries from a list of titles for an address-book merge and returns the
 * chosen indexes to the calling activity. The titles arrive as a string-array extra read in
 * getExras and are handed to a MergeSelAdapter attached to the list view, which tracks the
 * selections. Pressing the finish button puts the adapter's selected indexes into a result intent
 * under "selindex". Both title-bar buttons close the screen without setting a result.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MergeSelAdapter;

import xtom.frame.http.HttpRequest;

public class MergeSelActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton back;
	private Button right;
	private TextView title;

	private ListView listView;
	private Button finishbtn; // 完成按钮
	private String[] titles;
	private MergeSelAdapter mergeSelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mergesel);
		super.onCreate(savedInstanceState);

		setSelList();

	}

	/**
	 * Builds the adapter only once. It reads listView and titles, so findView and getExras must
	 * already have run when onCreate reaches this call.
	 */
	private void setSelList() {
		if (mergeSelAdapter == null) {
			mergeSelAdapter = new MergeSelAdapter(MergeSelActivity.this,
					titles);
			listView.setAdapter(mergeSelAdapter);
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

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
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		listView = (ListView) findViewById(R.id.listview);
		finishbtn = (Button) findViewById(R.id.finishbtn);

	}

	@Override
	protected void getExras() {
		titles = mIntent.getStringArrayExtra("titles");
	}

	@Override
	protected void setListener() {
		right.setText(R.string.cancel);
		title.setText("通讯录合并");

		back.setOnClickListener(this);
		right.setOnClickListener(this);
		finishbtn.setOnClickListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		// Cancel behaves like back: setResult is never called, so the caller receives the default
		// RESULT_CANCELED.
		case R.id.button_title_right:
			finish();
			break;
		case R.id.finishbtn:
			Intent intent = new Intent();
			// The caller reads this extra under "selindex" when the result code is RESULT_OK; its
			// value is whatever getSel_indexs holds at the moment of the click.
			intent.putExtra("selindex", mergeSelAdapter.getSel_indexs());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
