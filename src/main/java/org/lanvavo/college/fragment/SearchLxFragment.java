/*
 * Runs a contact and group search over local database tables, refreshing results on every text
 * change and on the keyboard's search or go key. Each non-blank keyword starts a LoadDBTask that
 * queries two user tables off the UI thread and merges them by uid. Back on the UI thread, the
 * result is dropped unless its keyword still matches the shared keyword field. Otherwise groups
 * are queried synchronously, sorted and pushed into one SearchListAdapter that is created on first
 * use and reused afterwards.
 */
package org.lanvavo.college.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SearchListAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchLxFragment extends BaseFragment implements TextView.OnEditorActionListener {

	private EditText edittxt;
	private ImageButton cancel_txt;
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private SearchListAdapter mAdapter;
	private AllUserDBClient mClient;
	private AlertDialog dlg;// 对话框
	private TextView emptyview;
	private String keyword;
	private String myuid;
	/**
	 * Reset to 0 on each new search and raised by both load-more callbacks.
	 */
	private int current_page=0;
	private ProgressBar progressBar;
	protected InputMethodManager mInputMethodManager;

	/**
	 * These two lists are the references handed to the adapter, and search results replace them
	 * wholesale.
	 */
	private ArrayList<Group> grouplists = new ArrayList<Group>();
	private ArrayList<OneUser> userlists = new ArrayList<OneUser>();
	private View infolay;
	private View search_backlay;
	private OneUser addclient;
	private GroupListDBClient mGroupClient;
	private PersionDBClient mpersionClient;
	private boolean isLeftin = false;
	/**
	 * Read only once, in setListener, so setSearchBackListener must be called before that runs or
	 * the back area gets no handler.
	 */
	private View.OnClickListener searchBackListener;

	@Override
	public void onCreate(Bundle arg0) {
		setContentView(R.layout.frag_search_lx);
		super.onCreate(arg0);
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		myuid = getUser().getId();
		mClient = AllUserDBClient.get(mappContext,myuid);
		mGroupClient = GroupListDBClient.get(mappContext);
		mpersionClient = PersionDBClient.get(mappContext);
		// Focus and the soft keyboard are requested 100 ms later through the edit text's message
		// queue rather than immediately.
		edittxt.postDelayed(new Runnable() {

			@Override
			public void run() {
				edittxt.requestFocus();
				mInputMethodManager.showSoftInput(edittxt, 0);
			}
		}, 100);

	}

	@Override
	protected void findView() {
		edittxt = (EditText) rootView.findViewById(R.id.exittxt);
		cancel_txt = (ImageButton) rootView.findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
		emptyview = (TextView) rootView.findViewById(R.id.emptyview);
		mListView.setEmptyView(emptyview);
		infolay = rootView.findViewById(R.id.infolay);
		search_backlay = rootView.findViewById(R.id.search_backlay);
	}

	@Override
	protected void setListener() {
		cancel_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
				current_page++;
			}
		});
		// Refresh and load-more are switched off on both the layout and the list view, so the
		// paging callbacks above only touch current_page.
		layout.setLoadmoreable(false);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page+=1;
			}
		});
		// 没有下拉刷新功能 (no pull-to-refresh).
		layout.setRefreshable(false);// 没有下拉刷新功能

		edittxt.setOnEditorActionListener(this);
		edittxt.setHint("搜索");
		mListView.setup();
		mListView.setLoadmoreable(false);// 没有上拉加载更多
		edittxt.addTextChangedListener(watcher);
		search_backlay.setOnClickListener(searchBackListener);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other actions return false so the default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (!isNull(keyword)) {
				current_page = 0;
				// 首先检索数据库
				progressBar.setVisibility(View.VISIBLE);
				// The text watcher has usually already started a task for this same keyword, so
				// this starts a second one, and the stale check still accepts both.
				getDBList();
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			} else {
				mInputMethodManager.hideSoftInputFromWindow(edittxt.getWindowToken(), 0);
				// Clearing the text fires afterTextChanged, which empties the lists and hides the
				// info area.
				edittxt.setText("");
			}
			return true;
		}
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	public void setSearchBackListener(View.OnClickListener searchBackListener) {
		this.searchBackListener = searchBackListener;
	}

	/**
	 * Sorts groups by descending type, shows the result area and stops the spinner. It creates the
	 * adapter on first use and otherwise hands it the current list references.
	 */
	private void fill_list() {
		if (grouplists != null && !grouplists.isEmpty()) {
			Collections.sort(grouplists, comparator_group);
		}
		infolay.setVisibility(View.VISIBLE);
		layout.refreshSuccess();
		progressBar.setVisibility(View.GONE);
		if (mAdapter == null) {
			mAdapter = new SearchListAdapter(getActivity(), userlists, grouplists, mListView);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setgroupList(grouplists);
			mAdapter.setList(userlists);
			mAdapter.notifyDataSetChanged();
		}
		// Combined count of users and groups, with a null list counted as zero.
		int mleftSize = (null == userlists ? 0 : userlists.size()) + (null == grouplists ? 0:grouplists.size());
		if (mleftSize == 0) {
		}
	}

	private class LoadDBTask extends AsyncTask<String, Void, Void> {

		/**
		 * Keyword this task searched for, compared with the live keyword when the task finishes.
		 */
		private String mKeyword;
		private ArrayList<OneUser> mResult;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			String keyword = params[0];
			mKeyword = keyword;
			// The results are built in a local list here and handed to userlists on the UI thread
			// in onPostExecute, only if the keyword is still current.
			ArrayList<OneUser> userlists = mClient.select(myuid,keyword);
			{
				ArrayList<OneUser> ppersion = mpersionClient.select_search(keyword, myuid);

				// Sizes of null results count as zero, so every branch below handles null and
				// empty query results alike.
				int ulength = userlists != null ? userlists.size() : 0;
				int plength = ppersion != null ? ppersion.size() : 0;
				// Entries from the second table win on equal uid. For example, first results [A,
				// B] and second results [B', C] become [A, B', C]: B is replaced in place and C is
				// appended.
				if (ulength > 0) {
					if (plength > 0) {
						// 如果是公海里有
						for (OneUser pclient : ppersion) {
							boolean isIn = false;
							int i = 0;
							for (OneUser uclient : userlists)// 如果是有的，就以公海的为准（检索）
							{
								if (uclient.getUid().equals(pclient.getUid())) {
									isIn = true;
									break;
								}
								i++;
							}

							if (isIn)
								userlists.set(i, pclient);
							else {
								userlists.add(pclient);
							}
						}
					}
				} else {
					if (plength > 0) {
						// When the first query found nothing, the second result list is used as
						// is. If both are empty or null, that first result is passed on unchanged.
						userlists = ppersion;
					}
				}

			}
			mResult = userlists;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Drops results for an outdated keyword. For example, typing "ab" then "abc" starts
			// two tasks, and the "ab" task is ignored if it finishes after the keyword became
			// "abc". If the field has been cleared meanwhile, only the spinner is hidden.
			if (mKeyword.equals(keyword)) {
				userlists = mResult;
				getDBList_done();
			} else if (isNull(keyword)) {
				progressBar.setVisibility(View.GONE);
			}

		}

	}

	private void getDBList() {
		new LoadDBTask().execute(keyword);
	}

	private void getgroups() {
		// Runs on the UI thread right after a matching task, so the keyword here equals the task's
		// keyword.
		grouplists = mGroupClient.select(getUser().getId(), keyword,true);
		fill_list();
	}

	private void getDBList_done() {
		getgroups();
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
			// 动态检索数据
			keyword = s.toString();
			// An empty keyword clears both lists in place rather than querying. The adapter is
			// still refreshed so the old rows disappear, and the info area is hidden.
			if (isNull(keyword)) {
				if (grouplists != null)
					grouplists.clear();
				if (userlists != null)
					userlists.clear();
				if (mAdapter == null) {
					mAdapter = new SearchListAdapter(getActivity(), userlists, grouplists,
							mListView);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setgroupList(grouplists);
					mAdapter.setList(userlists);
					mAdapter.notifyDataSetChanged();
				}
				infolay.setVisibility(View.GONE);

			} else {
				current_page = 0;
				// Every non-empty edit starts a new background task, and earlier tasks are not
				// cancelled; only the keyword check in onPostExecute filters them.
				getDBList();
			}
		}
	};

	/**
	 * Orders groups by group_type from highest to lowest, so types 1, 3, 2 sort as 3, 2, 1, and
	 * equal types compare as 0.
	 */
	private Comparator<Group> comparator_group = new Comparator<Group>() {

		@Override
		public int compare(Group mVaule1, Group mVaule2) {
			if (mVaule1.getGroup_type() < mVaule2.getGroup_type())
				return 1;
			else if (mVaule1.getGroup_type() == mVaule2.getGroup_type())
				return 0;
			else {
				return -1;
			}
		}
	};

}
