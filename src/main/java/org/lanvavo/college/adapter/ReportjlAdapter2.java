/*
 * Lists work reports awaiting reading, each row showing time, sender, report name and a read or
 * unread style. getView reuses or inflates a row, and setData fills it from the WorkList at that
 * position, using a note name for the sender when its uid matches. Clicking a row marks an unread
 * entry as read, redraws the list, removes its id from the SparseIntArray given through
 * setreportmsgnumarray and opens the report detail screen. That array has to be set before any row
 * is clicked.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class ReportjlAdapter2 extends XtomAdapter {

	private List<WorkList> workinfos;
	private static final int First_item_index = 0;
	private boolean notshowread = false;

	private ArrayList<NoteName> note_names;

	public void setnotshowread(boolean notshowread) {
		this.notshowread = notshowread;
	}

	private SparseIntArray reportMsgArray;

	public void setreportmsgnumarray(SparseIntArray reportMsgArray) {
		this.reportMsgArray = reportMsgArray;
	}

	/**
	 * Both strings are taken once when the adapter is built and are passed to BaseUtil.TransTime
	 * for every row, so they do not change while the adapter lives.
	 */
	private final String todaystr = BaseUtil.getnowdaytimestr();

	private final String yestodaystr = BaseUtil.getYestodaystr();

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public ReportjlAdapter2(Context context, List<WorkList> workinfos) {
		super(context);
		this.workinfos = workinfos;
	}

	@Override
	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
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
		if (convertView == null) {
			convertView = get(0);
		}
		setData(convertView, position);
		return convertView;
	}

	private void setData(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		// The top line shows only above the first row; recycled rows in any other position set it
		// back to GONE.
		holder.topview.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		getCount();

		int thisID = position + First_item_index;

		WorkList workinfo = workinfos.get(thisID);

		String creat_time_str = workinfo.create_time;
		creat_time_str = BaseUtil.TransTime(creat_time_str, todaystr,
				yestodaystr);
		holder.creat_time.setText(creat_time_str);

		// 日报发布者昵称
		String res = workinfo.post_nickname;

		// The first note whose uid matches the poster wins; otherwise the poster's nickname is
		// kept.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(workinfo.post_uid)) {
					res = note.getnote_name();
					break;
				}
			}
		}

		holder.sendername.setText(res + ":");

		String title_report = workinfo.period_summary_name;
		holder.title.setText(title_report);

		view.setOnClickListener(itemclicklistener);

		// 阅读状态
		String readstatus = workinfo.task_status;
		// Only a status of exactly "1" counts as read. "0", any other value and null get the
		// unread icon and colors, and calling equals on the constant keeps a null status from
		// throwing.
		if ("1".equals(readstatus)) {

			holder.readstatus.setText("已阅");

			holder.typeico.setImageResource(R.drawable.icon_report2);

			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.text_remind_title));
			holder.sendername.setTextColor(mContext.getResources().getColor(
					R.color.text_remind_title));
			holder.readstatus.setTextColor(mContext.getResources().getColor(
					R.color.text_remind_title));

		} else {
			holder.readstatus.setText("未阅");

			holder.typeico.setImageResource(R.drawable.icon_report);

			holder.title.setTextColor(mContext.getResources().getColor(
					R.color.gray39));
			holder.sendername.setTextColor(mContext.getResources().getColor(
					R.color.gray39));
			holder.readstatus.setTextColor(mContext.getResources().getColor(
					R.color.orange_68));

		}

		// Tagging the row with its WorkList lets the shared listener find the clicked report; the
		// holder stays in the separate R.id.TAG slot.
		view.setTag(workinfo);
	}

	// 监听器
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			WorkList workinfo = (WorkList) view.getTag();

			// 点击后改为已阅
			if ("0".equals(workinfo.task_status))
				workinfo.task_status = "1";
			// The status was changed on the list's own WorkList, so redrawing shows this row in
			// the read style.
			notifyDataSetChanged();
			// Removing an id that has no entry in the SparseIntArray leaves the array unchanged.
			reportMsgArray.delete(workinfo.id);

			// 跳转报告详情
			Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
			intent.putExtra("report_id", workinfo.id);
			mContext.startActivity(intent);

		}

	};

	private View get(int type) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.daywork_wait_report_list, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void findView(ViewHolder holder, View view) {

		holder.creat_time = (TextView) view.findViewById(R.id.time);
		holder.sendername = (TextView) view.findViewById(R.id.fromname);
		holder.title = (TextView) view.findViewById(R.id.title_report);
		holder.readstatus = (TextView) view.findViewById(R.id.status);
		holder.topview = view.findViewById(R.id.topline);
		holder.typeico = (ImageView) view.findViewById(R.id.icon_type);
	}

	/**
	 * Holds the row's child views, found once per inflated row.
	 */
	private static class ViewHolder {

		TextView creat_time;
		TextView title;
		TextView sendername;
		TextView readstatus;
		View topview;
		ImageView typeico;

	}

}
