/*
 * Provides a reusable search screen whose subclasses do the actual searching through three hooks.
 * A keyword typed into the box, or submitted with the search or go key, starts SearchWorkListTask.
 * That task calls searchContent on a background thread and then, on the main thread, sets the
 * no-results text, calls searchpersion_done and attaches the empty layout to the list. Emptying
 * the box calls clearSearchContent instead. Typed keywords start a search only while needTextWatch
 * is true, which findView sets.
 */
package org.lanvavo.college.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class SearchContentActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener {

	protected EditText exittxt;
	private ImageButton cancel_btn;
	protected XtomListView mListView;

	protected TextView emptyview;
	protected View emptyLayoutView;

	private RefreshLoadmoreLayout layout;
	private int current_page = 0;// 数据页数
	private String myuid;
	private String keyword;// 查询内容
	/**
	 * Gates live search in afterTextChanged; a keyboard submission searches regardless of it.
	 */
	protected boolean needTextWatch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		myuid = getCurrentUser().getId();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = findViewById(R.id.empty_layout);
		// Turned on once the views are found, so typing searches from the first keystroke.
		needTextWatch = true;

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		exittxt.setOnEditorActionListener(this);
		exittxt.addTextChangedListener(this);
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);

		mListView.init();

		cancel_btn.setOnClickListener(new View.OnClickListener() {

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
	protected boolean onKeyBack() {
		return false;
	}

	/**
	 * Carries no result itself; subclasses keep what searchContent finds in their own fields for
	 * searchpersion_done to read.
	 */
	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			String keyword = params[0];
			String myuid = getCurrentUser().getId();
			searchContent(keyword, myuid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			emptyview.setText(R.string.nosearch_content);
			searchpersion_done();
			// The empty layout is attached only after the first search completes, so the list
			// shows no placeholder before then.
			mListView.setEmptyView(emptyLayoutView);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int id, KeyEvent event) {
		boolean handled = false;
		if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			// An empty submission is consumed without searching or clearing; clearing is left to
			// afterTextChanged.
			if (isNull(keyword)) {
				handled = true;
			} else {
				current_page = 0;

				searchNote();
				handled = true;
			}
		}
		return handled;
	}

	private void searchNote() {
		// Each call starts a new task with the current keyword; nothing here cancels an earlier
		// one.
		new SearchWorkListTask().execute(keyword);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		keyword = s.toString();
		if (isNull(keyword)) {
			clearSearchContent();
		} else if (needTextWatch) {
			// 开始搜索
			searchNote();

		}
	}

	/**
	 * Main-thread hook run after searchContent; subclasses show their results here.
	 */
	protected void searchpersion_done() {

	}

	/**
	 * Background-thread hook, so overrides must not touch views.
	 */
	protected void searchContent(String keyword, String myuid) {

	}

	@Override
	public void finish() {
		// The keyboard is hidden through the search box's window token before the screen closes.
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		super.finish();
	}

	/**
	 * Main-thread hook called when the search box becomes empty.
	 */
	protected void clearSearchContent() {

	}
}
