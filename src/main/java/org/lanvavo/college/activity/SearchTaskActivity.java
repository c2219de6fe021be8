/*
 * Filters tasks by their content for the all-tasks search screen through the hooks of
 * SearchContentActivity: searchContent builds workinfos, searchpersion_done shows it in an
 * AllWorkListAdapter, and clearSearchContent empties it.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AllWorkListAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.SearchDataCollect;

/**
 * 类名称：SearchTaskActivity
 * 类描述：全部任务界面查询
 * 
 */
public class SearchTaskActivity extends SearchContentActivity {

	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
	private ArrayList<WorkList> allWorkInfos = new ArrayList<WorkList>();

	private AllWorkListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		needTextWatch = true;
	}

	@Override
	protected void setListener() {
		super.setListener();
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "任务内容"));
	}

	@Override
	protected void getExras() {
		super.getExras();
		// The task list comes from the launching intent under "tasklist", then from the
		// SearchDataCollect singleton; if both are null, searches fall back to the database.
		allWorkInfos = mIntent.getParcelableArrayListExtra("tasklist");
		if (allWorkInfos == null) {
			allWorkInfos = SearchDataCollect.getInstance().getWorkinfos();
		}
	}

	@Override
	protected void searchContent(String keyword, String userid) {
		if (allWorkInfos == null) {
			// A database query for the user's tasks with this keyword, used only when no list was
			// supplied.
			workinfos = WorkDBClient.get(mContext, userid).select(userid, keyword, true);
		} else {
			if (allWorkInfos != null) {
				workinfos = new ArrayList<WorkList>(); // a new list: the shown one is left to the main thread
				for (WorkList mWorkList : allWorkInfos) {
					// Plain case-sensitive substring match on content: the keyword "ab" matches
					// "cab" but not "AB".
					if (mWorkList.content.contains(keyword)) {
						workinfos.add(mWorkList);
					}
				}
			}
		}
	}

	@Override
	protected void searchpersion_done() {
		if (mAdapter == null) {
			// The adapter is built on the first result list; later searches hand it the new list.
			mAdapter = new AllWorkListAdapter(mContext, workinfos, null, getCurrentUser().getId());
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		cancelProgressDialog();
	}

	@Override
	protected void clearSearchContent() {
		if (mAdapter != null) {
			if (workinfos != null) {
				workinfos.clear();
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
	}
}
