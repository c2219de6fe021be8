/*
 * Searches work reports by keyword, taking candidates from the "reportlist" extra or, when that
 * extra is absent, from ReportDBClient. When a "reportuserid" extra is given, the other-user
 * database query replaces whichever source was chosen. The candidates are then filtered on content
 * or title, and searchpersion_done shows the result.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ReportjlAdapter;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.Report;

public class SearchReportActivity extends SearchContentActivity {
	private ArrayList<Report> reportlist = new ArrayList<Report> ();
	private ReportjlAdapter mAdapter;
	private ArrayList<Report> allReportsList=new ArrayList<Report>();
	private boolean loadFromDb;
	private String userid;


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
		exittxt.setHint(String.format(getResources().getString(R.string.hint_search_content),"汇报内容"));
	}
	@Override
	protected void getExras() {
		super.getExras();
		allReportsList=mIntent.getParcelableArrayListExtra("reportlist");
		// A missing list extra means every search queries the database instead.
		loadFromDb = allReportsList==null;
		userid = mIntent.getStringExtra("reportuserid");
	}
	/**
	 * The userid parameter is the database owner; the field this.userid is the other user whose
	 * reports are searched.
	 */
	@Override
	protected void searchContent(String keyword,String userid) {
		if (loadFromDb) {	 
			allReportsList = ReportDBClient.get(mappContext,userid).select_search(userid,keyword);
		}
		if (this.userid!=null) {
			allReportsList = ReportDBClient.get(mappContext,userid).select_search_other(userid,keyword,this.userid);	
		}
		if (allReportsList!=null) {
			
		   reportlist = new ArrayList<Report>(); // a new list: the shown one is left to the main thread
		   for (Report sl : allReportsList) {
			  // Case-sensitive substring match on content or title, applied again to rows that the
			  // database query already narrowed.
			  if (sl.getcontent().contains(keyword)||sl.getTitle().contains(keyword)) { 
				reportlist.add(sl);
			  }
		   }
		}
	}
	
	@Override
	protected void searchpersion_done() {
		// A new adapter is built for every search rather than reusing the old one.
		mAdapter= new ReportjlAdapter(mContext, reportlist);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void clearSearchContent() {
		if (mAdapter!=null) {
			reportlist.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
}
