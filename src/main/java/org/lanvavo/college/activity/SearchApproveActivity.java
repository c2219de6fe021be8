/*
 * Filters approval records whose content or title contains the keyword and shows them through an
 * ApprovejlAdapter list. Records come from the approvelist intent extra when it is given,
 * otherwise from an ApproveDBClient query on each search. searchContent fills found, and
 * searchpersion_done then copies it into the list the adapter displays.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ApprovejlAdapter;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.entity.Approve;

public class SearchApproveActivity extends SearchContentActivity {

	private ArrayList<Approve> allcontentlist;
	private ApprovejlAdapter mAdapter;
	private ArrayList<Approve> approvelist = new ArrayList<Approve>();
	private ArrayList<Approve> found = new ArrayList<Approve>(); // filled off the main thread
	private boolean needRestAlllist = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_search);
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
		String hint=getResources().getString(R.string.hint_search_content);
		// The hint's placeholder is filled with the approval title/content label.
		hint=String.format(hint,"审批标题/内容");
		exittxt.setHint(hint);
	}
	@Override
	protected void getExras() {
		allcontentlist= mIntent.getParcelableArrayListExtra("approvelist");
	}
	@Override
	protected void searchContent(String keyword,String myuid) {
		// Without an extra list, the database result for this keyword is used and then discarded
		// after filtering, so every search queries again.
		if(allcontentlist==null){
			allcontentlist=ApproveDBClient.get(mappContext, myuid).select_search(myuid, keyword);
			needRestAlllist=true;
		}
		found = new ArrayList<Approve>();
		if(allcontentlist!=null){
			for(Approve s:allcontentlist){
				// String.contains is case-sensitive, and a match in either field is enough.
				if(s.getcontent().contains(keyword)||s.gettitle().contains(keyword)){
					found.add(s);
				}
			}
			if(needRestAlllist){
				allcontentlist=null;
			}
		}
	}
	@Override
	protected void searchpersion_done() {
		approvelist.clear();
		// The adapter was created over this same list object, so results are copied in place
		// rather than replacing the reference.
		approvelist.addAll(found);
		if(mAdapter==null){
			mAdapter=new ApprovejlAdapter(mContext, 
					approvelist);
			mAdapter.setnotshowread(true);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void clearSearchContent() {
		if(mAdapter!=null){
			if(approvelist!=null)
				approvelist.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
}
