/*
 * Searches locally stored work items of several kinds for a keyword and shows them in one list
 * sorted by time. Any non-empty edit, and the search key, start an AsyncTask that queries the
 * database clients chosen by seatch_type, converts their rows to WorkList items and sorts them off
 * the main thread. Batch and multi-recipient tasks are folded into groups held in two sparse maps.
 * In onPostExecute the flat list and both maps go to SearchWorkListAdapter. Emptying the box
 * clears the list without querying.
 */
package org.lanvavo.college.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SearchWorkListAdapter;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.VoteDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.NoteAttachmentUtils;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class SearchWorkActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener {

	private RefreshLoadmoreLayout layout;
	private EditText exittxt;

	private TextView emptyview;
	private View emptyLayoutView;
	private int current_page = 0;
	private String keyword;
	/**
	 * This is the flat list the adapter shows. A grouped task appears here only once, and its
	 * other rows are kept in the maps below.
	 */
	private ArrayList<WorkList> searchworklist = new ArrayList<WorkList>();
	private SearchWorkListAdapter mAdapter;
	private SimpleUser addclient;
	private ImageButton cancel_btn;
	/** 0 所有 2工作记录 6审批 7报告 8笔记 9公告 11OKR 12投票*/
	private int seatch_type = 0;
	private WorkDBClient mworklistClient;
	private XtomListView mListView;
	private boolean from_firstpage;
	// 批量任务
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Keyed by local_create_time. Groups pending-send rows (negative id) that are addressed to
	 * more than one user.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchwork);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {

		// Hides the keyboard and returns false, leaving the rest of back handling to the
		// superclass.
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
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
	}

	@Override
	protected void getExras() {
		seatch_type = mIntent.getIntExtra("seatch_type",0);
		from_firstpage = mIntent.getBooleanExtra("from_firstpage", false);
	}

	@Override
	protected void setListener() {

		layout.setLoadmoreable(false);
		layout.setRefreshable(false);
		mListView.setup();
		exittxt.setOnEditorActionListener(this);
		exittxt.addTextChangedListener(this);
		exittxt.setHint("输入工作内容搜索");
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
				finish();
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search or go with text resets paging and reruns the query. A blank entry clears the box
		// instead, and afterTextChanged then empties the list.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
				exittxt.setText("");
				return true;
			}
			current_page = 0;
			searchpersion();
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	/**
	 * Setting empty text fires afterTextChanged, which clears the results and refreshes the
	 * adapter.
	 */
	private void cancelsearch() {
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		exittxt.setText("");
		if (keyword != null) {
			keyword = null;
		}
	}

	private void searchpersion() {
		// The query runs off the main thread with the current keyword; searchpersion_done applies
		// the results in onPostExecute.
		new SearchWorkListTask().execute(keyword);
	}

	private class SearchWorkListTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Rows are ordered by descending time string. Category "8" uses deal_time and other rows
		 * use create_time, and a missing time counts as "0" so it sinks to the end. The comparison
		 * is by characters, so "1700000002" precedes "1700000001", and only strings of equal
		 * length order as numbers.
		 */
		private Comparator<WorkList> comparator = new Comparator<WorkList>() {
			@Override
			public int compare(WorkList lhs, WorkList rhs) {
				String o1 = "8".equals(lhs.category) ? lhs.deal_time : lhs.create_time;
				if (isNull(o1)) {
					o1 = "0";
				}
				String o2 = "8".equals(rhs.category) ? rhs.deal_time : rhs.create_time;
				if (isNull(o2)) {
					o2 = "0";
				}
				return o1.compareTo(o2) > 0 ? -1
						: o1.compareTo(o2) == 0 ? 0 : 1;
			}
		};

		@Override
		protected Void doInBackground(String... arg0) {
			String keyword = arg0[0];
			log_w("SearchWorkListTask  doInBackground");
			// The current user's id is the token passed to every database client, and it is also
			// compared with post_uid below.
			String token = getCurrentUser().getId();
			// A fresh list is built on the background thread while the adapter keeps the old one;
			// results only reach the adapter in onPostExecute.
			if (searchworklist != null) {
				searchworklist = new ArrayList<WorkList>();
			} else {
				searchworklist = new ArrayList<WorkList>();
			}
			if (seatch_type == 0 || seatch_type == 2) {
				mworklistClient = WorkDBClient.get(mContext, token);
				ArrayList<WorkList> searchlist = mworklistClient.select_search_store(token, keyword);
				// An existing group map is replaced so that groups from an earlier search do not
				// carry over. A null map is created only when a group is actually found.
				if (multi_works_map != null) {
					multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
				}
				if(multi_sending_works_map!=null){
					multi_sending_works_map = new LongSparseArray<ArrayList<WorkList>>(3);
				}
				if (searchlist != null && searchlist.size() > 0) {
					for (WorkList worklist : searchlist) {
						// Negative ids are pending-send rows. Those sent to more than one user are
						// grouped by local_create_time, and only the first row of each group
						// enters the flat list.
						if (worklist.id < 0) {
							if(worklist.multi_do_user_num > 1){
								if(multi_sending_works_map==null){
									multi_sending_works_map = new LongSparseArray<ArrayList<WorkList>>(3);
								}
								ArrayList<WorkList> worklists = multi_sending_works_map.get(worklist.local_create_time);
								if(worklists ==null){
									worklists = new ArrayList<WorkList>();
									worklists.add(worklist);
									multi_sending_works_map.put(worklist.local_create_time, worklists);
									searchworklist.add(worklist);
								}else{
									worklists.add(worklist);
								}
							}else{
								//待发送列表
								searchworklist.add(worklist);
							}
						} else {
							// A nonzero multi_task_id that differs from the row's own id marks a
							// child of a batch. Children posted by someone else stand alone, while
							// the user's own go only into multi_works_map. For example, parent 50
							// (multi_task_id 50) with children 51 and 52 posted by the user leaves
							// only 50 in the list and [51, 52] in group 50.
							if (worklist.id != worklist.multi_task_id && worklist.multi_task_id != 0) {
								// 批量任务列表
								if (!worklist.post_uid.equals(token)) {
									searchworklist.add(worklist);
								} else {
									if (multi_works_map == null) {
										multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
									}
									ArrayList<WorkList> worklists = multi_works_map.get(worklist.multi_task_id);
									if (worklists == null) {
										worklists = new ArrayList<WorkList>();
										worklists.add(worklist);
										multi_works_map.put(worklist.multi_task_id, worklists);
									} else {
										worklists.add(worklist);
									}
								}
							} else {
								searchworklist.add(worklist);
							}
						}
					}
				}
				int works_map_sizes = 0;
				if (multi_works_map != null) {
					works_map_sizes = multi_works_map.size();
				}
				// Each group's parent row is found by matching its id to the group key and
				// appended to the group; in the example, group 50 becomes [51, 52, 50]. A group
				// whose parent did not match the search keeps only its children.
				if (works_map_sizes > 0) {
					for (int i = 0; i < works_map_sizes; i++) {
						int key = multi_works_map.keyAt(i);
						for (WorkList item : searchworklist) {
							if (item.id == key) {
								ArrayList<WorkList> item_list = multi_works_map.get(key);
								item_list.add(item);
								break;
							}
						}
					}
				}
			}
			if(seatch_type == 0 || seatch_type==6){
				ApproveDBClient client = ApproveDBClient.get(mContext, token);
				ArrayList<Approve> searchlist2 = client.select_search(token, keyword);
				if (searchlist2 != null && searchlist2.size() > 0) {
					for (Approve item : searchlist2) {
						WorkList worklist = new WorkList(item);
						if (searchworklist == null) {
							searchworklist = new ArrayList<WorkList>();
						}
						searchworklist.add(worklist);
					}
				}
			}
			if(seatch_type == 0 || seatch_type==7){
				ReportDBClient client = ReportDBClient.get(mappContext, token);
				ArrayList<Report> searchlist3 = client.select_search(token, keyword);
				if (searchlist3 != null && searchlist3.size() > 0) {
					for (Report item : searchlist3) {
						WorkList worklist = new WorkList(item);
						if (searchworklist == null) {
							searchworklist = new ArrayList<WorkList>();
						}
						searchworklist.add(worklist);
					}
				}
			}
			if(seatch_type == 0 || seatch_type==8){
				NoteDBClient client = NoteDBClient.get(mContext, token);
				ArrayList<NoteInfo> searchlist4 = client.select_search(token, keyword);
				if (searchlist4 != null && searchlist4.size() > 0) {
					for (NoteInfo item : searchlist4) {
						// Note rows are checked again here. A row is kept only if the keyword
						// appears in its content after clearAttachmentsNoteContent, or in its
						// title.
						String contentCopy = NoteAttachmentUtils.clearAttachmentsNoteContent(item.getContent());
						if(contentCopy.contains(keyword)
								||(item.getTitle()!=null&&item.getTitle().contains(keyword))){
							WorkList worklist = new WorkList(item);
							if (searchworklist == null) {
								searchworklist = new ArrayList<WorkList>();
							}
							searchworklist.add(worklist);
						}
					}
				}
			}
			if(seatch_type == 0 || seatch_type==11){
				OKRDBClient client = OKRDBClient.get(mContext, token);
				ArrayList<OKRInfo> searchlist10 = client.select_search(token, keyword);
				if (searchlist10 != null && searchlist10.size() > 0) {
					for (OKRInfo item : searchlist10) {
						if(item.getObjective().contains(keyword)){// 精确搜索到目标内容
							WorkList worklist = new WorkList(item);
							if (searchworklist == null) {
								searchworklist = new ArrayList<WorkList>();
							}
							searchworklist.add(worklist);
						}
					}
				}
			}
			if(seatch_type == 0 || seatch_type==12){
				VoteDBClient client = VoteDBClient.get(mappContext, token);
				ArrayList<WorkList> searchlist11 = client.select_search(token, keyword);
				if (searchlist11 != null && searchlist11.size() > 0) {
					for (WorkList item : searchlist11) {
						if (searchworklist == null) {
							searchworklist = new ArrayList<WorkList>();
						}
						searchworklist.add(item);
					}
				}
			}
			if(seatch_type == 0 || seatch_type==9){
				GongGaoDBClient client = GongGaoDBClient.get(mContext, token);
				ArrayList<WorkList> searchlist12 = client.select_search(token, keyword);
				if (searchlist12 != null && searchlist12.size() > 0) {
					if (searchworklist == null) {
						searchworklist = new ArrayList<WorkList>();
					}
					searchworklist.addAll(searchlist12);
				}
			}
			// Sorting happens once, after every source has been merged, so rows from different
			// sources interleave by time.
			if(searchworklist!=null&&searchworklist.size()>0){
				Collections.sort(searchworklist, comparator);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			searchpersion_done();
		}
	}

	private void searchpersion_done() {
		emptyview.setText(R.string.nosearch_content);
		// A header view is inflated on every call, but it is added only the first time, when the
		// adapter is created.
		View headerView = LayoutInflater.from(this).inflate(R.layout.listitem_dowork_empty2, null);
		if (mAdapter == null) {
			// The header is added before setAdapter, because older ListView versions reject
			// headers added after an adapter is set.
			mListView.addHeaderView(headerView);
			// The adapter is built once. Later searches pass the new list and maps through
			// setListData instead of recreating it.
			mAdapter = new SearchWorkListAdapter(mContext, searchworklist, multi_works_map,multi_sending_works_map, getCurrentUser().getId());
			ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
			mAdapter.setnote_names(note_names);
			mListView.setAdapter(mAdapter);
			mListView.setEmptyView(emptyLayoutView);
			View empty2View = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
			mListView.addFooterView(empty2View);
		} else {
			mAdapter.setListData(searchworklist, multi_works_map,multi_sending_works_map);
			mAdapter.notifyDataSetChanged();
		}
		cancelProgressDialog();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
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
		// An empty box clears the results at once without querying, and any other change reruns
		// the whole search.
		if (isNull(keyword)) {
			if (searchworklist != null) {
				searchworklist.clear();
			}
			if (mAdapter != null) {
				mAdapter.setListData(searchworklist,multi_works_map,multi_sending_works_map);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			searchpersion();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
