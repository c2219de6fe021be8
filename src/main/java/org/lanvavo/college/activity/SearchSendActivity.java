/*
 * Searches the current user's sent tasks in the local work database as the user types or presses
 * search, and shows the hits in a vertical XRecyclerView. Each keyword change starts a
 * SearchWorkListTask, which queries WorkDBClient off the UI thread and folds the records of
 * multi-person tasks into groups. Its onPostExecute then swaps its own lists into the activity's
 * searchworklist and two group maps. searchpersion_done then builds or refreshes the
 * StoreTaskRecyclerAdapter from those three fields. A blank keyword clears the shown list instead
 * of searching.
 */
package org.lanvavo.college.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.StoreTaskRecyclerAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;

import xtom.frame.http.HttpRequest;

/**
 * 类名称：SearchSendActivity
 * 类描述：查询已发
 * 
 */
public class SearchSendActivity extends BaseActivity implements TextWatcher,
		TextView.OnEditorActionListener {
	private EditText edit_txt;// 搜索输入框
	private TextView cancel_search;
	private View del_search;

	private TextView emptyview;
	private View emptyLayoutView;

	private XRecyclerView mRecyclerView;
	private StoreTaskRecyclerAdapter mAdapter;

	private ArrayList<WorkList> searchworklist = new ArrayList<WorkList>();
	private SparseArray<ArrayList<WorkList>> multi_works_map;// 多人任务， key:multi_task_id
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;// 正在发布的任务， key:local_create_time

	private String keyword;
	private WorkDBClient mworklistClient;
	private ArrayList<NoteName> note_names;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchsend);
		super.onCreate(savedInstanceState);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// mRecyclerView is assigned only in findView, so the base onCreate must already have run
		// findView by this point; the layout is set before super.onCreate so those lookups can
		// find the views.
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Kept for the adapter, which receives it once when it is first built in
		// searchpersion_done.
		note_names = getApplicationContext().getnote_names();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected boolean onKeyBack() {
		mInputMethodManager.hideSoftInputFromWindow(edit_txt.getWindowToken(),
				0);
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		edit_txt = (EditText) findViewById(R.id.edit_txt);
		cancel_search = (TextView) findViewById(R.id.cancel_search);
		del_search = findViewById(R.id.del_search);

		mRecyclerView = (XRecyclerView) findViewById(R.id.listview);

		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView = findViewById(R.id.empty_layout);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		edit_txt.setOnEditorActionListener(this);
		edit_txt.addTextChangedListener(this);
		cancel_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				mInputMethodManager.hideSoftInputFromWindow(
						edit_txt.getWindowToken(), 0);
				finish();
			}
		});
		del_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which empties the shown list; keyword
				// is then reset to null after that callback has set it to the empty text.
				edit_txt.setText("");
				if (keyword != null)
					keyword = null;
			}
		});
		mRecyclerView.setPullRefreshEnabled(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is visible only while the field holds text.
		if (s.length() > 0) {
			del_search.setVisibility(View.VISIBLE);
		} else {
			del_search.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit, so each keystroke starts its own background search, and each task
		// overwrites the shared fields when it finishes.
		keyword = s.toString();
		if (isNull(keyword)) {
			if (searchworklist != null) {
				// A blank keyword empties the shared list in place and pushes it to the adapter
				// with the current maps, rather than querying the database.
				searchworklist.clear();
			}
			if (mAdapter != null) {
				mAdapter.setListData(searchworklist, multi_works_map,
						multi_sending_works_map);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			searchWork();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Handles the keyboard's search or go key and returns true to consume it; any other action
		// returns false and is left to the system.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(
						edit_txt.getWindowToken(), 0);
				// Blank input is reset to an empty field, which also clears the results through
				// afterTextChanged.
				edit_txt.setText("");
				return true;
			} else {
				searchWork();
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法名称：searchWork
	 * 
	 * 方法描述：查询任务
	 */
	private void searchWork() {
		// Each call creates a fresh task, since an AsyncTask instance can run only once; the
		// keyword is passed as a parameter so the task works with the value at call time.
		new SearchWorkListTask().execute(keyword);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Runs the local search off the UI thread; results are built in this task's own lists and
	 * handed to the activity fields in onPostExecute.
	 */
	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {
		/**
		 * Per-task results, private to the background work until onPostExecute copies them into
		 * the activity fields.
		 */
		private ArrayList<WorkList> found_list;
		private SparseArray<ArrayList<WorkList>> found_works_map;
		private LongSparseArray<ArrayList<WorkList>> found_sending_map;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String keyword = params[0];

			log_w("SearchWorkListTask  doInBackground");
			String userid = getCurrentUser().getId();
			if (found_list != null) {
				found_list.clear();
			} else {
				found_list = new ArrayList<WorkList>();
			}

			mworklistClient = WorkDBClient.get(mContext, userid);
			found_list = mworklistClient.select_search_sent(keyword, userid);

			if (found_list != null && found_list.size() != 0) {
				// A new task starts with both maps null, so a map is created below only when a
				// grouped record turns up; when none does, it reaches the adapter as null.
				if (found_works_map != null)
					found_works_map.clear();

				if (found_sending_map != null)
					found_sending_map.clear();

				// 将searchworklist中的多人任务放到work工作group中
				Iterator<WorkList> it = found_list.iterator();
				HashSet<Long> userids = new HashSet<Long>();
				HashSet<Long> sending_userids = new HashSet<Long>();
				ArrayList<Integer> needdel_child_position = new ArrayList<Integer>();

				int position = 0;
				while (it.hasNext()) {
					WorkList mWorkInfo = it.next();
					// Only records whose category is "2" or blank are grouped; all others stay in
					// found_list untouched.
					if ("2".equals(mWorkInfo.category)
							|| isNull(mWorkInfo.category)) {
						// A negative id marks a task still being sent; those are grouped by
						// local_create_time, while stored tasks are grouped by multi_task_id.
						if (mWorkInfo.id < 0) {// 多人正在发布
							// Single-person records are never grouped, even while sending.
							if (mWorkInfo.multi_do_user_num > 1) { // 多人，放到多人任务map中

								if (found_sending_map == null) {
									found_sending_map = new LongSparseArray<ArrayList<WorkList>>(
											3);
								}

								ArrayList<WorkList> works = found_sending_map
										.get(mWorkInfo.local_create_time);
								// The first record for a key stays in found_list as the group's
								// visible row; each later record with the same key goes only into
								// the group, and its position is queued for removal.
								if (works == null) {// 说明map中还没有这个任务id
									works = new ArrayList<WorkList>();
									works.add(mWorkInfo);
									found_sending_map.put(
											mWorkInfo.local_create_time, works);
								} else {
									works.add(mWorkInfo);
									sending_userids
											.add(mWorkInfo.local_create_time);
									needdel_child_position.add(position);
								}
							}
						} else {
							if (mWorkInfo.multi_do_user_num > 1) { // 多人，放到多人任务map中

								if (found_works_map == null) {
									found_works_map = new SparseArray<ArrayList<WorkList>>(
											3);
								}

								ArrayList<WorkList> works = found_works_map
										.get(mWorkInfo.multi_task_id);
								// Example: rows 0 and 3 share multi_task_id 7 with
								// multi_do_user_num 2, so the map holds [row0, row3] under key 7
								// and position 3 is queued for removal.
								if (works == null) {// 说明map中还没有这个任务id
									works = new ArrayList<WorkList>();
									works.add(mWorkInfo);
									found_works_map.put(
											mWorkInfo.multi_task_id, works);
								} else {
									works.add(mWorkInfo);
									userids.add((long) mWorkInfo.id);
									needdel_child_position.add(position);
								}
							}
						}
					}
					// position counts every record, grouped or not, so it equals the index in
					// found_list before any removal.
					position++;
				}

				// 将searchworklist中的多人任务删除，放到work工作group中
				int size = needdel_child_position.size();
				if (size > 0) {
					int k = 0;
					// Positions were queued in ascending order, so removing from the last one back
					// keeps the earlier indices valid. Example: with [1, 4] queued, removing 4 and
					// then 1 is correct, while removing 1 first would shift the row at 4 to 3.
					for (int i = size - 1; i >= 0; i--) {
						k = needdel_child_position.get(i);
						found_list.remove(k);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the shared fields are replaced only here, all three
			// together, before the adapter reads them.
			searchworklist = found_list;
			multi_works_map = found_works_map;
			multi_sending_works_map = found_sending_map;
			searchpersion_done();
		}
	}

	private void searchpersion_done() {
		emptyview.setText(R.string.nosearch_content);

		// The first result creates the adapter with both group maps. Later results pass the maps
		// to setListData.
		if (mAdapter == null) {
			mAdapter = new StoreTaskRecyclerAdapter(mContext, searchworklist,
					multi_works_map, multi_sending_works_map, getCurrentUser().getId());
			mAdapter.setnote_names(note_names);
			mRecyclerView.setAdapter(mAdapter);
			// The empty view is attached together with the adapter, so it cannot appear before the
			// first search result arrives.
			mRecyclerView.setEmptyView(emptyLayoutView);
		} else {
			mAdapter.setListData(searchworklist, multi_works_map,
					multi_sending_works_map);
			mAdapter.notifyDataSetChanged();
		}
		cancelProgressDialog();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

}
