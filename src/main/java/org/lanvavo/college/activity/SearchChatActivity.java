/*
 * Searches contacts, groups and chat history for the text in the search box and shows the combined
 * results in one list. Each non-empty keyword, typed or submitted from the keyboard, starts
 * LoadDBTask, which merges two user queries off the main thread. Its onPostExecute stores the
 * users, queries groups on the main thread, fills the adapter, then asks the Rong IM client for
 * matching conversations, whose callback chooses between the list and the empty view. The shared
 * keyword field is read at each stage, so the latest text governs all of them. An empty keyword
 * clears all three result lists instead. When started with sel_result, tapping a group or user
 * returns it to the caller as the activity result.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SearchListAdapter2;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchChatActivity extends BaseActivity implements TextView.OnEditorActionListener {

	private ProgressBar progressBar;
	private EditText exittxt;
	private ImageButton cancel_btn;
	private XtomListView mListView;
	private LinearLayout emptylayout;
	/**
	 * Read from the sel_result extra; decides whether rows get the listener that returns a
	 * selection.
	 */
	private boolean bsel_result;// 添加会员时，跳到本页返回值
	private int current_page = 0;// 数据页数
	private RefreshLoadmoreLayout layout;
	private ArrayList<Group> grouplists = new ArrayList<Group>();
	private ArrayList<OneUser> userlists = new ArrayList<OneUser>();
	private String myuid;
	private AllUserDBClient mClient;
	private GroupListDBClient mGroupClient;
	private String keyword = "";
	private OneUser addclient;
	private AlertDialog dlg;
	private SearchListAdapter2 mAdapter;
	/**
	 * Set from the leftin extra; makes finish wrap super.finish with the transition calls.
	 */
	private boolean isLeftin = false;
	private PersionDBClient mpersionClient;
	/**
	 * Conversation hits from the last successful Rong search; replaced wholesale in onSuccess and
	 * cleared in place when the keyword empties.
	 */
	private List<SearchConversationResult> mSearchConversationResultsList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so its views exist before any lookup in findView.
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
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
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int id, KeyEvent event) {
		boolean handled = false;
		// Only the search and go actions are handled; for any other action false is returned so
		// the default handling proceeds.
		if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
				// Clearing the box also fires afterTextChanged, which empties every result list.
				exittxt.setText("");
				handled = true;
			} else {
				current_page = 0;
				// The progress bar is shown only for submitted searches; fill_list hides it again.
				progressBar.setVisibility(View.VISIBLE);
				getDBList();
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
		switch (request.getId()) {
		// Codes 111, 132 and 113 all show the server message as a toast; other request ids are
		// ignored.
		case 111:
		case 132:
			ToastUtils.show(mappContext, result.getMsg());
			break;
		case 113:
			ToastUtils.show(mappContext, result.getMsg());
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
		emptylayout = (LinearLayout) findViewById(R.id.emptylayout);

		exittxt.setHint("搜索联系人/聊天记录");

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

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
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

		mListView.init();
		mListView.setLoadmoreable(false);
		exittxt.addTextChangedListener(watcher);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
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
		case 111:
		case 132:
			cancelProgressDialog();
			break;
		case 113:
			progressBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Runs on the main thread after the group query. It builds the adapter once, later swaps in
	 * the new lists, then starts the conversation search, whose callback sets visibility.
	 */
	private void fill_list() {

		// 联系人
		layout.refreshSuccess();
		progressBar.setVisibility(View.GONE);
		if (mAdapter == null) {
			mAdapter = new SearchListAdapter2(mContext, userlists, grouplists, mListView);
			// The selection listener is attached only when the adapter is first built, so
			// bsel_result must already be read from the intent by then.
			if (bsel_result) {
				mAdapter.setClickListener(selOneClicklistener);
			}
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setgroupList(grouplists);
			mAdapter.setList(userlists);
			mAdapter.notifyDataSetChanged();
		}
		int usersize = userlists != null ? userlists.size() : 0;
		int groupsize = grouplists != null ? grouplists.size() : 0;
		int all_size = usersize + groupsize;
		if (all_size == 0) {

		}
		// The filter string is updated on every fill so the adapter matches against the current
		// keyword.
		mAdapter.setFilterString(keyword);
		searchConversations();
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			log_w("afterTextChanged   --");
			keyword = s.toString();
			// An empty box clears users, groups and conversations and shows the list rather than
			// the empty view, leaving a blank list.
			if (isNull(keyword)) {

				if (grouplists != null)
					grouplists.clear();
				if (userlists != null)
					userlists.clear();
				if (mSearchConversationResultsList != null) {
					mSearchConversationResultsList.clear();
				}
				if (mAdapter == null) {
					mAdapter = new SearchListAdapter2(mContext, userlists, grouplists, mListView);
					if (bsel_result) {
						mAdapter.setClickListener(selOneClicklistener);
					}
					mListView.setAdapter(mAdapter);
				} else {

					mAdapter.setgroupList(grouplists);
					mAdapter.setList(userlists);
					mAdapter.setConversationList(mSearchConversationResultsList);
					mAdapter.notifyDataSetChanged();
				}
				mAdapter.setFilterString(keyword);
				showList();
			} else {
				// Every non-empty edit starts a fresh background query; unlike the keyboard
				// search, no progress bar is shown here.
				current_page = 0;
				getDBList();

			}
		}
	};

	private void getDBList() {
		new LoadDBTask().execute(keyword);
	}

	/**
	 * Collects users matching the keyword from mClient and mpersionClient and merges them by uid
	 * into one list.
	 */
	private class LoadDBTask extends AsyncTask<String, Void, Void> {

		private ArrayList<OneUser> found;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			String keyword = params[0];
			// The result is built in a local list on the worker thread and handed to the shared
			// field only in onPostExecute on the main thread.
			ArrayList<OneUser> userlists = mClient.select(myuid, keyword);
			ArrayList<OneUser> local_user = mpersionClient.select_search(keyword, myuid);
			int userlistsize = userlists != null ? userlists.size() : 0;
			int localsize = local_user != null ? local_user.size() : 0;
			// When both queries return rows, each local user replaces the entry with the same uid,
			// or is appended if none matches. Example: uids [A, B] and local [B, C] give [A, B
			// from the local query, C]. Appended users stay in the list and are compared against
			// later local users.
			if (userlistsize > 0 && localsize > 0) {
				for (OneUser user : local_user) {
					// bisfind_localuser 是否在联系人中
					boolean bisfind_localuser = false;
					// index_inlist 如果联系人中，该用户在userlists中的位置
					int index_inlist = 0;
					// index_inlist counts the entries passed before the match; it is meaningful
					// only when bisfind_localuser ends true.
					for (OneUser twouser : userlists) {
						if (twouser.getUid().equals(user.getUid())) {
							bisfind_localuser = true;
							break;
						}
						index_inlist++;
					}
					if (bisfind_localuser) {
						// 已是联系人，取用联系人的信息
						userlists.set(index_inlist, user);
					} else {
						userlists.add(user);
					}
				}
			} else if (localsize > 0) {
				userlists = local_user;
			}
			found = userlists;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// keyword here is the activity field, not the task's parameter: if the box was emptied
			// while the query ran, the result is dropped so it does not refill a cleared list.
			if (isNull(keyword)) {
				return;
			}
			userlists = found;
			getDBList_done();
		}
	}

	private void getDBList_done() {
		getgroups();
	}

	private void getgroups() {
		// The group query runs synchronously on the main thread with the current keyword, and its
		// result replaces grouplists entirely.
		grouplists = mGroupClient.select(getCurrentUser().getId(), keyword, true);

		fill_list();
	}

	private void searchConversations() {
		// Searches private and group conversations for the keyword among text, image-text and file
		// messages.
		RongIMClient.getInstance().searchConversations(keyword, new Conversation.ConversationType[] { Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP }, new String[] { "RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg" }, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {

			@Override
			public void onSuccess(List<SearchConversationResult> list) {
				mSearchConversationResultsList = list;
				mAdapter.setConversationList(mSearchConversationResultsList);
				mAdapter.notifyDataSetChanged();

				// Visibility is decided here, once both local and conversation results are known.
				isShowEmpty();
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {

				// On error, visibility uses the conversation list already held, which an earlier
				// success may have filled.
				isShowEmpty();
			}
		});
	}

	private void showEmpty() {
		mListView.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		emptylayout.setVisibility(View.VISIBLE);
	}

	private void showList() {
		mListView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		emptylayout.setVisibility(View.GONE);
	}

	private void isShowEmpty() {
		// The list is shown if users, groups or conversations has at least one entry; otherwise
		// the empty layout replaces it.
		if ((userlists != null && userlists.size() > 0) || (grouplists != null && grouplists.size() > 0) || mSearchConversationResultsList.size() > 0) {
			showList();
		} else {
			showEmpty();
		}

	}

	// 选中联系人或群组后带结果返回
	private View.OnClickListener selOneClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view's tag picks the result: a Group goes back under selgroup, a OneUser
			// under seluser, and a null or other tag is ignored.
			Object obj = v.getTag();
			if (obj != null) {
				if (obj instanceof Group) {
					hideInputMethod();
					Group u = (Group) obj;
					Intent i = new Intent();
					i.putExtra("selgroup", u);
					setResult(RESULT_OK, i);
					finish();
				} else if (obj instanceof OneUser) {
					hideInputMethod();
					OneUser u = (OneUser) obj;
					Intent i = new Intent();
					i.putExtra("seluser", u);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	};

	private void hideInputMethod() {
		// peekDecorView returns null when no decor view exists yet, so the keyboard is hidden only
		// when a window token is available.
		View v = getWindow().peekDecorView();

		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public void finish() {
		// setoutanimation runs before and rightInLeftOut after super.finish, only when leftin was
		// passed; the keyboard is hidden between them.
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
