/*
 * Searches the announcements handed in through the intent and lists those whose content or title
 * contains the keyword. The base search flow calls searchContent off the main thread to build
 * gonggaolist, then searchpersion_done to give it to the adapter. Tapping an unread announcement
 * broadcasts that it was read, marks it read and opens its detail screen. A del_id returned from
 * that screen removes the matching announcement from the results.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GongGaoListAdapter;
import org.lanvavo.college.entity.GongGao;

public class SearchGonggaoActivity extends SearchContentActivity {
	private GongGaoListAdapter mAdapter;
	private int groupusernum;
	private ArrayList<GongGao> allGonggaoLists;
	private ArrayList<GongGao> gonggaolist = new ArrayList<GongGao>();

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
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content), "公告内容"));
	}

	@Override
	protected void searchContent(String keyword, String myuid) {// 搜索结果

		// Without a gonggaolist extra the search does nothing and the previous results stay.
		if (allGonggaoLists != null) {
			// A new list object is filled here, off the main thread, and handed to the adapter in
			// searchpersion_done.
			gonggaolist = new ArrayList<GongGao>();
			for (GongGao gonggao : allGonggaoLists) {
				// String.contains makes matching exact and case-sensitive: keyword 考试 matches the
				// title 期末考试安排, and either field alone is enough.
				if (gonggao.getcontent().contains(keyword) || gonggao.gettitle().contains(keyword)) {
					gonggaolist.add(gonggao);
				}
			}
		}

	}

	@Override
	protected void getExras() {
		super.getExras();
		allGonggaoLists = mIntent.getParcelableArrayListExtra("gonggaolist");
		groupusernum = mIntent.getIntExtra("groupusernum", 0);
	}

	@Override
	protected void searchpersion_done() {
		if (mAdapter == null) {
			// The adapter is built once, with groupusernum from the intent and the click listener;
			// later searches only swap its list.
			mAdapter = new GongGaoListAdapter(mContext, gonggaolist, groupusernum);
			mAdapter.setitemlistener(itemclicklistener);
			mListView.setAdapter(mAdapter);

		} else {
			mAdapter.setList(gonggaolist);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void clearSearchContent() {
		if (mAdapter != null) {
			if (gonggaolist != null) {
				gonggaolist.clear();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final GongGao tag = (GongGao) v.getTag();
			// Only an is_read of "0" sends the read broadcast, so opening an item already read
			// sends nothing.
			if ("0".equals(tag.getis_read())) {
				/**
				 * 阅读情况记录
				 */
				send_read_brodcast(tag);
			}
			tag.setis_read("1");
			mAdapter.notifyDataSetChanged();
			Intent gonggaoinfo = new Intent(mContext, GongGaoInfoActivity.class);
			gonggaoinfo.putExtra("id", tag.getid());
			gonggaoinfo.putExtra("groupid", tag.getworkgroup_id());
			startActivityForResult(gonggaoinfo, 2);
		}
	};

	private void send_read_brodcast(GongGao gonggao) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.gonggao.read");
		intent.putExtra("id", gonggao.getid());
		intent.putExtra("workgroup_id", gonggao.getworkgroup_id());
		// The broadcast goes through LocalBroadcastManager, so only receivers registered in this
		// app get it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// A missing or non-numeric del_id leaves del_id at 0, which skips removal.
				String del = data.getStringExtra("del_id");
				int del_id = 0;
				try {
					del_id = Integer.parseInt(del);
				} catch (NumberFormatException e) {

				}
				if (del_id > 0) {
					int delposition = 0;
					// delposition ends equal to the list size when no id matches, which the check
					// below turns into no change. Example: ids [5, 9, 12] with del_id 9 give
					// delposition 1.
					for (GongGao fuquan : gonggaolist) {
						if (fuquan.getid() == del_id) {
							break;
						}
						delposition++;
					}
					if (delposition < gonggaolist.size()) {
						gonggaolist.remove(delposition);
						mAdapter.setList(gonggaolist);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
}
