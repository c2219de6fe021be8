/*
 * Filters the sign-in records passed in the "qiandaolist" extra by keyword and shows the matches.
 * searchContent builds a fresh match list, and searchpersion_done then hands that list to the
 * adapter, creating the adapter on first use.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.QiandaoListAdapter;
import org.lanvavo.college.entity.QianDao;

public class SearchQiandaoActivity extends SearchContentActivity {

	private QiandaoListAdapter adapter;
	private ArrayList<QianDao> qiandaolist = new ArrayList<QianDao> ();
	private ArrayList<QianDao> allQiandaoLists;
	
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
		exittxt.setHint(String.format(
				getResources().getString(R.string.hint_search_content), "签到地址"));
	}
	
	@Override
	protected void searchContent(String keyword,String userId) {
		// With no extra supplied, nothing is filtered and the previous list remains. A record
		// matches when its location or remark contains the keyword as a case-sensitive substring;
		// an empty keyword matches every record.
		if (allQiandaoLists != null) {
			qiandaolist = new ArrayList<QianDao>(); // a new list: the shown one is left to the main thread
			for (QianDao qian : allQiandaoLists) {
				if (qian.location.contains(keyword)
						|| qian.remark.contains(keyword)) {
					qiandaolist.add(qian);
				}
			}
		}
	}
	
	@Override
	protected void getExras() {
		super.getExras();
		allQiandaoLists = mIntent.getParcelableArrayListExtra("qiandaolist");
	}

	@Override
	protected void searchpersion_done() {
		if (adapter == null) {
			adapter = new QiandaoListAdapter(this, qiandaolist, mListView);
			mListView.setAdapter(adapter);
		}else{
			adapter.setList(qiandaolist);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void clearSearchContent() {
		// The adapter is reset to the emptied list so it does not keep a reference to an older
		// one.
		if (adapter != null) {
			if (qiandaolist != null) {
				qiandaolist.clear();
			}
			adapter.setList(qiandaolist);
			adapter.notifyDataSetChanged();
		}
	}
}
