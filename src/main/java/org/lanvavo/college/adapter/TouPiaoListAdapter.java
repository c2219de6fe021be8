/*
 * Lists the options of a vote, each row showing the option name, its vote count, its share as text
 * and as a progress bar, and a grid of the users who voted for it. For each row the
 * comma-separated voter ids are matched against the full simpleUsers list. The matches go to a
 * fresh TouPiaoGridAdapter on the row's grid, which is hidden when no voter matches.
 */
package org.lanvavo.college.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.TouPiaoListActivity;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.VoteListDetail;
import org.lanvavo.college.view.MyGridView;

import xtom.frame.FrameAdapter;

public class TouPiaoListAdapter extends FrameAdapter {

	ArrayList<VoteListDetail> voteListDetails;
	ArrayList<SimpleUser> simpleUsers;
	TouPiaoListActivity mActivity;

	/**
	 * Both lists are kept by reference, so later changes to them show on the next bind.
	 */
	public TouPiaoListAdapter(ArrayList<VoteListDetail> voteListDetails, ArrayList<SimpleUser> simpleUsers,TouPiaoListActivity mActivity) {
		
		this.voteListDetails = voteListDetails;
		this.simpleUsers = simpleUsers;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return voteListDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row, and the holder rides on the view's
		// plain tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.listitem_votelist, null);
			holder = new ViewHolder();
			holder.tv_tpname = (TextView) convertView
					.findViewById(R.id.tv_tpname);
			holder.tv_tpnum = (TextView) convertView.findViewById(R.id.tv_tpnum);
			holder.tv_tppresent = (TextView) convertView
					.findViewById(R.id.tv_tppresent);
			holder.tp_preogressbar = (ProgressBar) convertView.findViewById(R.id.tp_preogressbar);
			holder.gridview = (MyGridView) convertView.findViewById(R.id.gridview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VoteListDetail voteListDetail = voteListDetails.get(position);
		holder.tv_tpname.setText(voteListDetail.getOption_name());
		holder.tv_tpnum.setText(voteListDetail.getVote_num()+"票");
		holder.tv_tppresent.setText(voteListDetail.getProportion()+"%");
		// proportion is a numeric string scaled by 100 for the bar: "37.5" becomes progress 3750.
		Float float_proportion = Float.valueOf(voteListDetail.getProportion());
		holder.tp_preogressbar.setProgress((int)(float_proportion* 100));
		
		// users who voted for this option
		String[] voteuids = voteListDetail.getVote_uids().split(",");
		ArrayList<SimpleUser> simpleUsers2 = new ArrayList<SimpleUser>();
		ArrayList<String> voteuIds2 = new  ArrayList<String>(Arrays.asList(voteuids));
		
		// Matches keep the order of vote_uids; a uid that appears twice, or matches two users,
		// adds each match, and unmatched uids are skipped.
		for(int i = 0; i<voteuIds2.size();i++){
			String voteuId = voteuIds2.get(i);
			
			for(int j =0 ;j < simpleUsers.size(); j ++){
				SimpleUser simpleUser = simpleUsers.get(j);
				if (voteuId.equals(simpleUser.getClient_id())) {
					simpleUsers2.add(simpleUser);
				}
			}
			
		}
		
		if (simpleUsers2.size()==0) {
			holder.gridview.setVisibility(View.GONE);
		}else {
			holder.gridview.setVisibility(View.VISIBLE);
			// A new grid adapter is built on each bind, so a recycled row always shows this
			// option's voters.
			TouPiaoGridAdapter adapter = new TouPiaoGridAdapter(mActivity, simpleUsers2);
			holder.gridview.setAdapter(adapter);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView tv_tpname;
		TextView tv_tpnum;
		TextView tv_tppresent;
		ProgressBar tp_preogressbar;
		MyGridView gridview;

	}
}
