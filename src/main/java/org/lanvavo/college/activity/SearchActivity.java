/*
 * Searches locally stored users and groups for the text typed into the search field and lists
 * them, optionally returning the tapped entry to the caller. Each non-empty text change, or a
 * search/go key press with non-empty text, starts a LoadDBTask that merges two user queries off
 * the main thread. Its onPostExecute stores the result in userlists and calls getDBList_done,
 * which loads groups synchronously and hands both lists to fill_list for display. The fields
 * keyword, userlists and grouplists are shared between the watcher, the task and the adapter code.
 * When the activity is opened with sel_result set, tapping a row finishes it with the selected
 * Group or OneUser.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SearchListAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	private XtomListView mListView;
	private ImageButton cancel_btn;
	private TextView emptyview;
	private EditText exittxt;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;

	/**
	 * The text watcher and the editor action both write keyword; LoadDBTask.onPostExecute and
	 * getgroups read it.
	 */
	private String myuid, keyword;

	private SearchListAdapter mAdapter;

	private AllUserDBClient mClient;

	private GroupListDBClient mGroupClient;

	private PersionDBClient mpersionClient;

	/**
	 * These lists are replaced wholesale by query results in getgroups and onPostExecute, and
	 * cleared in place when the field is emptied; a list becomes null if its query returns null,
	 * and fill_list treats that as empty.
	 */
	private ArrayList<Group> grouplists = new ArrayList<Group>();
	private ArrayList<OneUser> userlists = new ArrayList<OneUser>();

	private int current_page = 0;

	/**
	 * Read from the sel_result extra; when true, rows get selOneClicklistener so that a tap
	 * returns the item to the caller.
	 */
	private boolean bsel_result;

	private OneUser addclient;
	private AlertDialog dlg;

	/**
	 * Read from the leftin extra; it selects the custom exit animation in finish.
	 */
	private boolean isLeftin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		// myuid stays fixed for the activity's lifetime and scopes the per-user AllUserDBClient
		// and both user queries.
		myuid = getCurrentUser().getId();
		mClient = AllUserDBClient.get(mappContext, myuid);
		mGroupClient = GroupListDBClient.get(mappContext);
		mpersionClient = PersionDBClient.get(mappContext);

	}

	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		mInputMethodManager
				.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the search and go IME actions are handled; any other action returns false, so the
		// default editor behaviour runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			// An empty query just dismisses the keyboard and clears the field; setText fires the
			// watcher, which empties the list.
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(
						exittxt.getWindowToken(), 0);
				exittxt.setText("");
				handled = true; // 消费掉事件
			} else {
				// A non-empty query resets paging, shows the spinner until fill_list or an emptied
				// field hides it, and starts a background load.
				current_page = 0;
				progressBar.setVisibility(View.VISIBLE);
				getDBList();
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

		switch (request.getId()) {

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Request ids 111, 132 and 113 show the server's failure message as a long toast; any
		// other id is ignored.
		switch (request.getId()) {
		case 111:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 132:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 113:
			ToastUtils.showLongToast(mappContext, result.getMsg());

			break;
		}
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
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		mListView.setEmptyView(emptyview);
	}

	@Override
	protected void getExras() {
		bsel_result = mIntent.getBooleanExtra("sel_result", false);
		isLeftin = mIntent.getBooleanExtra("leftin", false);
	}

	@Override
	protected void setListener() {
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Refresh and load-more only advance current_page, and both are switched off right after
		// registration.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout xtom) {

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout xtom) {
				current_page = current_page + 1;

			}
		});
		layout.setLoadmoreable(false);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page = current_page + 1;

			}
		});
		layout.setRefreshable(false);
		exittxt.setOnEditorActionListener(this);
		mListView.initView();
		mListView.setLoadmoreable(false);
		exittxt.addTextChangedListener(watcher);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Ids 111 and 132 use a blocking progress dialog, while 113 relies on the inline
		// progressBar, which callAfterDataBack hides.
		switch (request.getId()) {
		case 111:
		case 132:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 113:
			progressBar.setVisibility(View.GONE);
			break;
		case 111:
		case 132:
			cancelProgressDialog();
			break;

		}
	}

	/**
	 * Builds the adapter on first use and attaches the selection listener only in selection mode;
	 * later calls pass the current list references to the existing adapter and refresh it. It also
	 * ends any refresh on the layout and hides the spinner, so it has to run on the main thread.
	 */
	private void fill_list() {
		layout.refreshSuccess();
		progressBar.setVisibility(View.GONE);
		if (mAdapter == null) {
			mAdapter = new SearchListAdapter(mContext, userlists, grouplists,
					mListView);
			if (bsel_result) {
				mAdapter.setClickListener(selOneClicklistener);
			}
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setgroupList(grouplists);
			mAdapter.setList(userlists);
			mAdapter.notifyDataSetChanged();

		}
		// Counts groups plus users, treating a null list as empty; for example, 2 groups and null
		// users give size 2.
		int size = 0;
		if (grouplists != null) {
			size = grouplists.size();
		}
		size += userlists != null ? userlists.size() : 0;
		if (size == 0) {

		}

	}

	/**
	 * Groups are queried on the main thread with the same keyword once the user results have
	 * arrived, so both lists are shown together.
	 */
	private void getgroups() {
		grouplists = mGroupClient.select(getCurrentUser().getId(), keyword, true);
		fill_list();
	}

	/**
	 * A fresh task is created on each call, because an AsyncTask instance can execute only once.
	 */
	private void getDBList() {
		LoadDBTask task = new LoadDBTask();
		task.execute(keyword);
	}

	/**
	 * Each keystroke starts a new task; tasks can finish out of order, and the last one to finish
	 * wins, even for an older keyword, unless the field has been emptied meanwhile.
	 */
	private class LoadDBTask extends AsyncTask<String, Void, Void> {

		/**
		 * Written on the worker thread and read in onPostExecute; AsyncTask orders these two
		 * steps, so no extra locking is used.
		 */
		private ArrayList<OneUser> found;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			// This local shadows the activity field, so the queries use the text that was current
			// when the task started.
			String keyword = params[0];
			// The result is built in a local list on the worker thread and handed to the shared
			// field only in onPostExecute on the main thread.
			ArrayList<OneUser> userlists = mClient.select(myuid, keyword);
			ArrayList<OneUser> userlists1 = mpersionClient.select_search(
					keyword, myuid);
			// A null result counts as length 0.
			int length1 = userlists != null ? userlists.size() : 0;
			int length2 = userlists1 != null ? userlists1.size() : 0;
			if (length1 > 0 && length2 > 0) {
				// merge: replace users already listed, append the rest
				for (OneUser user : userlists1) {
					// i tracks the index of the match; for example, with a first list [A, B] and a
					// second list [B', C], B' matches at i=1 and replaces B, while C finds no
					// match and is appended, giving [A, B', C].
					int i = 0;
					boolean bcontains = false;
					for (OneUser user1 : userlists) {
						if (user1.getUid().equals(user.getUid())) {
							bcontains = true;
							break;
						}
						i++;
					}
					if (bcontains) {
						userlists.set(i, user);
					} else
						userlists.add(user);
				}
			} else if (length2 > 0) {
				// With no first-query users, the second list is used as is; with no second-query
				// users, the first result stays and may be null.
				userlists = userlists1;
			}
			found = userlists;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This reads the activity's keyword, not the task parameter: if the field was emptied
			// while the task ran, the result is dropped and only the spinner is hidden, so the
			// cleared list stays empty.
			if (isNull(keyword)) {
				progressBar.setVisibility(View.GONE);
				return;
			}
			userlists = found;
			getDBList_done();
		}

	}

	/**
	 * The no-results message is set only after a search completes, and the watcher blanks it when
	 * the field empties, so it never shows on an empty field.
	 */
	private void getDBList_done() {
		emptyview.setText(R.string.nosearch_content);
		getgroups();
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			log_w("afterTextChanged   --");

			// Empty text clears both lists in place and pushes them to the adapter, creating the
			// adapter if no search has run yet; non-empty text starts a new background search.
			keyword = s.toString();
			if (isNull(keyword)) {
				if (grouplists != null)
					grouplists.clear();
				if (userlists != null)
					userlists.clear();
				if (mAdapter == null) {
					mAdapter = new SearchListAdapter(mContext, userlists,
							grouplists, mListView);
					if (bsel_result) {
						mAdapter.setClickListener(selOneClicklistener);
					}
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setgroupList(grouplists);
					mAdapter.setList(userlists);
					mAdapter.notifyDataSetChanged();
				}
				emptyview.setText("");
			} else {
				current_page = 0;
				getDBList();
			}
		}
	};

	private View.OnClickListener selOneClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Row views carry their Group or OneUser as the view tag; the result extra is selgroup
			// or seluser to match, and any other tag leaves the activity open.
			Object getclient = v.getTag();
			Intent intent;
			if (getclient != null) {

				if (getclient instanceof Group) {
					hideInputMethod();
					Group group = (Group) getclient;
					intent = new Intent();
					intent.putExtra("selgroup", group);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (getclient instanceof OneUser) {
					hideInputMethod();
					OneUser user = (OneUser) getclient;
					intent = new Intent();
					intent.putExtra("seluser", user);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	private void hideInputMethod() {
		// peekDecorView returns null when the window has no decor view yet, and then there is no
		// token to hide the keyboard with.
		View view = SearchActivity.this.getWindow().peekDecorView();
		if (view != null) {
			IBinder iBinder = view.getWindowToken();
			mInputMethodManager.hideSoftInputFromWindow(iBinder, 0);
		}
	}

	@Override
	public void finish() {
		// The exit animation is chosen before super.finish and the transition is applied after it;
		// both steps happen only when the activity was opened with leftin.
		if (isLeftin) {
			setoutanimation(1);
		}
		hideInputMethod();
		super.finish();
		if (isLeftin) {
			rightInLeftOut();
		}
	}
}
