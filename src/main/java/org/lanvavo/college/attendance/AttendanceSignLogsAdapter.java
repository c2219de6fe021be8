/*
 * Renders a vertical timeline of sign-log entries. setDataList only stores the list reference, so
 * the caller must notify the adapter afterwards. Each row builds a title prefix from the entry's
 * category and type. It then picks grey or normal styling, and sets a status label through the
 * shared AttendanceSignViewControl. The connecting line is hidden under the last row.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;

public class AttendanceSignLogsAdapter extends RecyclerView.Adapter<AttendanceSignLogsAdapter.RuleHolder> {

	private final Context mContext;
	private List<AttendanceSignLogEntity> allRulesList;


	public AttendanceSignLogsAdapter(Context context) {
		super();
		mContext = context;
	}

	@Override
	public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_log, parent, false);
		RuleHolder holder = new RuleHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RuleHolder holder, int position) {
		AttendanceSignLogEntity rule = allRulesList.get(position);
		
		// The prefix is set only when category is 0. Type 0 and type 1 get fixed labels, and type
		// 2 gets a 1-based counter, so position 2 shows "打卡时间3: ". Any other category or type has
		// no prefix.
		String titlePre ="";
		if(rule.getcategory() == 0 && rule.getType() == 0){
			titlePre = "上班 ";
		}else if(rule.getcategory() == 0 && rule.getType() == 1){
			titlePre = "下班 ";
		}else if(rule.getcategory() == 0 && rule.getType() == 2){
			titlePre = "打卡时间" + (position+1) + ": ";
		}
		holder.titleView.setText(titlePre + rule.getTitle());
		// Both branches set the image, colour and status visibility explicitly, because a recycled
		// holder may still hold another row's settings.
		if(rule.getcategory() == 0 && rule.getType() != 2){
			holder.statusView.setVisibility(View.GONE);
			holder.statusImg.setImageResource(R.drawable.att_sign_log_status);
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.grayAA));
			// In this greyed branch the label appears only for status 3. It is drawn with status
			// code 0, not with the entry's own status.
			if(3 == rule.getStatus()){
				holder.statusView.setVisibility(View.VISIBLE);
				AttendanceSignViewControl.getInstance().setSignStatusView(holder.statusView, 0);
			}
		}else{
			holder.statusImg.setImageResource(R.drawable.att_sign_log_normal);
			holder.titleView.setTextColor(mContext.getResources().getColor(R.color.gray44));
			int status = rule.getStatus();
			holder.statusView.setVisibility(View.VISIBLE);
			AttendanceSignViewControl.getInstance().setSignStatusView(holder.statusView, status);
		}

		// Type 2 rows always hide the status label, which overrides whatever either branch above
		// set.
		if(rule.getType() == 2){
			holder.statusView.setVisibility(View.GONE);
		}
		holder.lineImg.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows. There is no empty-state row here.
		return allRulesList != null ? allRulesList.size() : 0;
	}

	static class RuleHolder extends RecyclerView.ViewHolder {
		View container;
		ImageView lineImg;
		ImageView statusImg;
		TextView titleView;
		TextView statusView;

		public RuleHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title);
			statusView = (TextView) view.findViewById(R.id.log_status);
			statusImg = (ImageView) view.findViewById(R.id.point);
			lineImg = (ImageView) view.findViewById(R.id.log_line);
			container = view.findViewById(R.id.container_layout);
		}
	}

	/**
	 * Stores the reference without copying it and without calling any notify method.
	 */
	public void setDataList(List<AttendanceSignLogEntity> list) {
		allRulesList = list;
	}


}
