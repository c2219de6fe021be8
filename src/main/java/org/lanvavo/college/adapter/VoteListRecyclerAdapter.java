/*
 * Shows Vote records in rows from vote_day_item, grouped by day. Each row shows title, a status
 * label, the sender's name and the HH:mm part of the creation time. A date header sits above the
 * first vote of each day, and a divider appears only when the next vote shares the day; both come
 * from comparing create_time with the neighbouring entries, so votes of one day must be adjacent
 * in allvotes. Sender names are replaced by a matching NoteName from setnote_names when one
 * exists, and tapping a row opens TouPiaoActivity with the vote id and group id.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Vote;
import org.lanvavo.college.util.BaseUtil;

public class VoteListRecyclerAdapter extends RecyclerView.Adapter<VoteListRecyclerAdapter.ViewHolder1> {
	private ArrayList<Vote> allvotes;
	private ArrayList<NoteName> note_names;
	private LayoutInflater mInflater;
	protected Context mContext;
	private String todaystr, yestodaystr, nowtime;
	private SimpleDateFormat dateFormat;
	String groupid;

	public VoteListRecyclerAdapter(Context context, ArrayList<Vote> allvotes, String groupid) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.allvotes = allvotes;
		this.groupid = groupid;
		todaystr = (BaseUtil.getnowdaytimestr());
		yestodaystr = (BaseUtil.getYestodaystr());
		nowtime = BaseUtil.getnowdaytimestr();
	}

	@Override
	public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder1(mInflater.inflate(R.layout.vote_day_item, parent, false));
	}

	public void setListData(ArrayList<Vote> allvotes) {
		this.allvotes = allvotes;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public void onBindViewHolder(ViewHolder1 holder, int position) {
		setData_OKR(holder, position);
	}

	private void setData_OKR(ViewHolder1 holder, final int position) {
		Vote vote = allvotes.get(position);
		// 投票标题
		holder.vote_title.setText(vote.getVote_title());
		// 投票状态
		String status = vote.getVote_status();
		// Codes "0", "1", "8" and "9" each get their own label, "0" in a red tone and the rest in
		// grey; any other value blanks the text but leaves the colour from the holder's last bind.
		if ("0".equals(status)) {
			holder.status.setText("待投票");
			holder.status.setTextColor(0xffff6b6b);
		} else if ("1".equals(status)) {
			holder.status.setText("已投票");
			holder.status.setTextColor(0xffb0b0b0);
		} else if ("8".equals(status)) {
			holder.status.setText("已截止");
			holder.status.setTextColor(0xffb0b0b0);
		} else if ("9".equals(status)) {
			holder.status.setText("已完成");
			holder.status.setTextColor(0xffb0b0b0);
		} else {
			holder.status.setText("");
		}
		// 发起人
		String sendername = vote.getSender_name();
		// A linear scan per bind where the first uid match wins; with no match the vote's own
		// sender name is kept.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName name : note_names) {
				if (name.getuid().equals(vote.getSender_uid())) {
					sendername = name.getnote_name();
					break;
				}
			}
		}
		holder.send_name.setText(sendername);
		// 时间
		String times = vote.getCreate_time().substring(11, 16);
		holder.time.setText(times);
		// 判断是否需要显示日期头
		boolean needheader = false;
		// The first row always gets a header; any other row gets one when BaseUtil.equal_str over
		// 10 characters reports its create_time differs from the previous vote's.
		if (position == 0)
			needheader = true;
		else {
			Vote finvote1 = allvotes.get(position - 1);
			if (!BaseUtil.equal_str(vote.getCreate_time(), finvote1.getCreate_time(), 10))
				needheader = true;
		}
		if (needheader) {
			// The first ten characters with dashes turned to dots, so yyyy-MM-dd shows as
			// yyyy.MM.dd.
			String headertime = vote.getCreate_time().substring(0, 10).replace('-', '.');
			holder.datetxt.setTextColor(0xffa3a3a3);
			holder.datetxt.setText(headertime);
			holder.datetxt.setVisibility(View.VISIBLE);
		} else {
			holder.datetxt.setVisibility(View.GONE);
		}
		// 下一条是同一天时才显示横线
		boolean needdivider = false;
		// The last row never gets a divider, since it has no next vote to compare with.
		if (position < allvotes.size() - 1) {
			Vote finshow = allvotes.get(position + 1);
			if (BaseUtil.equal_str(vote.getCreate_time(), finshow.getCreate_time(), 10))
				needdivider = true;
		}
		if (needdivider) {
			holder.work_devide.setVisibility(View.VISIBLE);
		} else {
			holder.work_devide.setVisibility(View.GONE);
		}
		// One shared listener serves every row; it finds the vote through the tag set on work_lay.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, vote);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Vote vote = (Vote) v.getTag(R.id.TAG);

			Intent intent = new Intent(mContext, TouPiaoActivity.class);
			// Concatenating with "" turns the id into a String extra.
			intent.putExtra("vote_id", vote.id + "");
			intent.putExtra("workgroup_id", groupid);
			mContext.startActivity(intent);
		}
	};

	@Override
	public int getItemCount() {
		return allvotes != null ? allvotes.size() : 0;
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView time, vote_title, send_name, datetxt;
		TextView status;
		View work_devide;
		public View work_lay;

		public ViewHolder1(View itemView) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.time);
			datetxt = (TextView) itemView.findViewById(R.id.datetxt);
			vote_title = (TextView) itemView.findViewById(R.id.vote_title);
			send_name = (TextView) itemView.findViewById(R.id.send_name);
			status = (TextView) itemView.findViewById(R.id.status);// 完成状态
			work_devide = itemView.findViewById(R.id.work_devide);
			work_lay = itemView.findViewById(R.id.work_lay);
		}
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

}
