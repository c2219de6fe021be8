/*
 * Binds Vote records to RecyclerView rows that all use one layout. Each row shows the sender name
 * or a matching note name, the title, a short creation time and a status label. Rows are grouped
 * by creation date: the header shows when a vote's date differs from the previous vote's date, and
 * the divider shows when the next vote has the same date. The vote is stored as a view tag under
 * R.id.TAG, and the shared click listener reads it to open TouPiaoActivity.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Vote;
import org.lanvavo.college.util.BaseUtil;

public class StoreVoteRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private String todaystr;

	protected Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Vote> allvotes;
	private ArrayList<NoteName> note_names;
	private String myuid;

	public StoreVoteRecyclerAdapter(Context context,
			ArrayList<Vote> allvotes, String myuid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.myuid = myuid;
		this.allvotes = allvotes;
		// Captured once, so every "today" check uses the time at which the adapter was built.
		todaystr = BaseUtil.getnowdaytimestr();

	}

	/**
	 * Only swaps the reference; the caller must notify the adapter before the rows refresh.
	 */
	public void setListData(ArrayList<Vote> allvotes) {
		this.allvotes = allvotes;
	}

	/**
	 * Optional: while it is null or empty, rows show the sender name carried by the vote.
	 */
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder1(mInflater.inflate(R.layout.daywork_vote_store,
				parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder1) {
			setData_Approve((ViewHolder1) holder, position);
		}
	}

	private void setData_Approve(final ViewHolder1 holder, final int position) {
		getItemViewType(position);
		final Vote vote = allvotes.get(position);
		// The first NoteName whose uid equals the sender's uid supplies the name; with no match,
		// the vote's own sender name stays.
		String unknownStr = vote.getSender_name();
		if (note_names != null && note_names.size() > 0) { // 如果有备注名
			for (NoteName note : note_names) {
				if (note.getuid().equals(vote.getSender_uid())) {
					unknownStr = note.getnote_name();
					break;
				}
			}
		}
		holder.doname.setText(unknownStr);
		holder.workcontent.setText(vote.getVote_title());

		// Status "0" gets the active icon and a darker title; any other status, including null, is
		// greyed out.
		if ("0".equals(vote.getVote_status())){
			//待投票0
			holder.icon_type.setImageResource(R.drawable.icon_vote_s);
			holder.workcontent.setTextColor(0xff585858);
		}else {
			//其他状态
			holder.icon_type.setImageResource(R.drawable.icon_vote_n);
			holder.workcontent.setTextColor(0xff999999);
		}

		// Keeps month, day and hour:minute. For a "yyyy-MM-dd HH:mm:ss" value, substring(5, 11) is
		// "MM-dd ", which becomes "MM.dd ", and substring(11, 16) adds "HH:mm". The value must be
		// at least 16 characters long; a null time throws.
		String time = vote.getCreate_time();
		time = time.substring(5, 11).replace('-', '.')
				+ time.substring(11, 16);
		holder.time.setText(time);
			holder.unread_msg_img.setVisibility(View.GONE);
			holder.task_status2.setVisibility(View.VISIBLE);

			// The codes "0", "1", "8" and "9" each get their own label, and only "0" is shown in
			// red; any other code hides the label.
			String status = vote.getVote_status();
			if ("0".equals(status)){
				//待投票0
				holder.task_status2.setTextColor(0xffff6b6b);
				holder.task_status2.setText("待投票");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if ("1".equals(status)){
				//1已投票
				holder.task_status2.setTextColor(0xffb5b5b5);
				holder.task_status2.setText("已投票");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if ("8".equals(status)){
				//8已截止
				holder.task_status2.setTextColor(0xffb5b5b5);
				holder.task_status2.setText("已截止");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if ("9".equals(status)){
				//9已完成
				holder.task_status2.setTextColor(0xffb5b5b5);
				holder.task_status2.setText("已完成");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else {
				holder.task_status2.setVisibility(View.GONE);
			}


		boolean isshowtitle = false;
		if (position == 0) {
			isshowtitle = true;

		} else {// 判断是否与上条记录相同，不同则在该条记录上显示时间
			Vote preVote = allvotes.get(position - 1);

			if (!BaseUtil.equal_str(vote.getCreate_time(),
					preVote.getCreate_time(), 10)) {
				isshowtitle = true;
			}
		}

		// The header text is written only when the header is visible.
		if (isshowtitle == true) {
			holder.datetxt.setVisibility(View.VISIBLE);

			String datastr = vote.getCreate_time();
			if (BaseUtil.equal_str(datastr, todaystr, 10)) {
				datastr = "今日 "
						+ BaseUtil.TransWeek(datastr.substring(0, 10));
				holder.datetxt.setTextColor(0xff1cb49d);// 蓝色

			} else {
				datastr = BaseUtil.TransMothAndDay(datastr);
				holder.datetxt.setTextColor(0xffa3a3a3);// 灰色
			}

			holder.datetxt.setText(datastr);

		} else {
			holder.datetxt.setVisibility(View.GONE);
		}
		boolean isshowdevide = false;
		// The last vote never gets a divider; any other vote gets one only when the next vote has
		// the same date.
		if (position < allvotes.size() - 1) {
			Vote nextvote = allvotes.get(position + 1);
			if (BaseUtil.equal_str(vote.getCreate_time(),
					nextvote.getCreate_time(), 10)) {
				isshowdevide = true;
			}

		}
		if (isshowdevide == true) {
			holder.work_devide.setVisibility(View.VISIBLE);

		} else {
			holder.work_devide.setVisibility(View.GONE);

		}

		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, vote);

	}

	/**
	 * Sends the vote id as a String together with its local creation time; the vote comes from the
	 * tag set during binding.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Vote vote = (Vote) v.getTag(R.id.TAG);
			Intent intent=new Intent(mContext, TouPiaoActivity.class);
			intent.putExtra("vote_id",String.valueOf(vote.id));
			intent.putExtra("work_creattime",vote.local_create_time);
			mContext.startActivity(intent);



		}
	};

	@Override
	public int getItemCount() {

		return allvotes == null ? 0 : allvotes.size();
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Finds each child view once per inflated row.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {

		TextView doname;
		ImageView icon_type, toppost, failimg, unread_msg_img;
		public View work_lay;
		TextView wran_txt, workcontent, time, task_status2;
		View msg_bg;
		ImageView work_devide;
		TextView datetxt, unread_msg_number;

		public ViewHolder1(View rootView) {
			super(rootView);
			icon_type = (ImageView) rootView.findViewById(R.id.icon_type);
			msg_bg = rootView.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) rootView
					.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) rootView
					.findViewById(R.id.unread_msg_img);
			wran_txt = (TextView) rootView.findViewById(R.id.wran_txt);
			workcontent = (TextView) rootView.findViewById(R.id.workcontent);
			time = (TextView) rootView.findViewById(R.id.time);
			doname = (TextView) rootView.findViewById(R.id.doname);
			failimg = (ImageView) rootView.findViewById(R.id.failimg);
			task_status2 = (TextView) rootView.findViewById(R.id.task_status2);
			datetxt = (TextView) rootView.findViewById(R.id.datetxt);
			work_devide = (ImageView) rootView.findViewById(R.id.work_devide);
			work_lay = rootView.findViewById(R.id.work_lay);

		}

	}

}
