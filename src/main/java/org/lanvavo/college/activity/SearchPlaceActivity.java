/*
 * Turns typed text into place suggestions from the AMap Inputtips service and returns the tapped
 * suggestion to the caller as the "search_tip" result. The base search screen drives
 * searchContent, searchpersion_done and clearSearchContent. The isClear flag stops a reply that
 * arrives after a clear from filling the list again.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PoiplaceSearchAdapter;

public class SearchPlaceActivity extends SearchContentActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the current suggestions; the adapter reads it by reference, and onItemClick uses its
	 * positions.
	 */
	private ArrayList<Tip> placeinfos = new ArrayList<Tip>();
	private PoiplaceSearchAdapter poiplaceAdapter;
	private String citycode="济南";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		needTextWatch = true;
		
		mListView.setPadding(30, 0, 0, 0);
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		mListView.setDividerHeight(1);
	}

	@Override
	protected void setListener() {
		super.setListener();
		exittxt.setHint(String.format(
				getResources().getString(R.string.hint_search_content), "地点/公司名称"));
		mListView.setOnItemClickListener(this);
		// Replaces the default city with the caller's "citycode" extra, which is null when the
		// extra is absent. The city argument to searchContent is not used; this field is sent
		// instead.
		citycode = mIntent.getStringExtra("citycode"); 
	}

	private boolean isClear = false;
	@Override
	protected void searchContent(String keyword,String city) {

			// Cleared before each request so that a clear made earlier does not block the new
			// reply.
			isClear = false;
			Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {
				@Override
				public void onGetInputtips(List<Tip> tipList, int rCode) {
					if(!isClear){
						// 1000 is the success code; each success replaces the whole suggestion
						// list.
						if (rCode == 1000) {// 正确返回
						placeinfos.clear();
						for(int i=0;i<tipList.size();i++)
						{
							placeinfos.add(tipList.get(i));
							Log.e("ttag",citycode+"place_info=>"+tipList.get(i).getName()+"|code|"+tipList.get(i).getAdcode()+"|distric|"+tipList.get(i).getDistrict());
						}

						if (null == poiplaceAdapter) {
							poiplaceAdapter = new PoiplaceSearchAdapter(
									SearchPlaceActivity.this, placeinfos);
							mListView.setAdapter(poiplaceAdapter);
						}else{
							poiplaceAdapter.notifyDataSetChanged();
						}

					}
				  }
				}
			};
			Inputtips inputTips;
			
			try {
				inputTips = new Inputtips(SearchPlaceActivity.this,
						inputtipsListener);
				inputTips.requestInputtips(keyword,citycode);// 提示词
			} catch (AMapException e) {
				e.printStackTrace();
			}

	}

	@Override
	protected void searchpersion_done() {
		cancelProgressDialog();
	}

	@Override
	protected void clearSearchContent() {
		// Raised so that a suggestion reply still in flight is dropped when it comes back.
		isClear = true;
		if (poiplaceAdapter != null) {
			if (placeinfos != null) {
				placeinfos.clear();
			}

			poiplaceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (placeinfos != null) {
			Intent data = new Intent();
			// Returns the Tip object itself as the extra, which requires Tip to be a type an
			// Intent extra can carry.
			data.putExtra("search_tip", placeinfos.get(position));
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
