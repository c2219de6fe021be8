/*
 * Shows reports as list rows grouped under date headers, each with title, content, sender and a
 * colored read status. getView inflates the single layout once per row and stores a holder under
 * R.id.TAG. setData fills the holder and compares each row's date with the row above to choose
 * between a date header and a separator. Sender names are replaced by a matching note name, with
 * the workgroup name added after @. Each row is tagged with its Report so the shared click
 * listener can open the detail screen with its id and copy_from_uid.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Report;

import xtom.frame.XtomAdapter;

public class ReportjlAdapter extends XtomAdapter {

	private List<Report> workinfos;
	private int First_item_index = 0;
	private boolean notshowread = false;
	private boolean showDate = true;

	private ArrayList<NoteName> note_names;

	public void setnotshowread(boolean notshowread) {
		this.notshowread = notshowread;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public ReportjlAdapter(Context context, List<Report> workinfos) {
		super(context);
		this.workinfos = workinfos;
	}

	@Override
	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return workinfos == null ? null : workinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = get(0);
		}
		setData(convertView, position);
		return convertView;
	}

	public void isShowDate(boolean onOff) {
		showDate = onOff;
	}

	private void setData(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		Report workinfo = workinfos.get(position - First_item_index);

		// The day is the first 10 characters of create_time, so create_time must hold at least 10;
		// rows with the same day share one header.
		String date = workinfo.getcreate_time().substring(0, 10);

		// The first row always opens a group with its date. Later rows show the date only when it
		// differs from the row above, and otherwise show the topview separator; only neighbouring
		// rows are compared, so each day appears once only when the list is ordered by date.
		if (position == 0) {
			holder.topview.setVisibility(View.GONE);
			holder.creat_time.setVisibility(View.VISIBLE);
			holder.creat_time.setText(date);
		} else {
			String lastdate = workinfos.get(position - 1).getcreate_time()
					.substring(0, 10);
			// 相同日期
			if (lastdate.equals(date)) {
				holder.topview.setVisibility(View.VISIBLE);
				holder.creat_time.setVisibility(View.GONE);
			}
			// 不同日期
			else {
				holder.topview.setVisibility(View.GONE);
				holder.creat_time.setVisibility(View.VISIBLE);
				holder.creat_time.setText(date);
			}
		}

		// 报告标题
		String titlestr = workinfo.getTitle();
		holder.report_title.setText(titlestr);
		// 报告内容
		String contentstr = workinfo.getcontent();
		// Empty content hides the text so the row collapses; the other branch makes it visible
		// again for recycled rows.
		if (isNull(contentstr)) {
			holder.report_content.setVisibility(View.GONE);
		} else {
			holder.report_content.setVisibility(View.VISIBLE);
			holder.report_content.setText(contentstr);
		}

		// 日报发布者昵称
		String res = workinfo.getpost_nickname();

		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				if (note.getuid().equals(workinfo.getpost_uid())) {
					res = note.getnote_name();
					break;
				}
			}
		}

		// 日报发送者所属工作组
		String workgroup_name = workinfo.getWorkgroup_name();
		if (isNull(workgroup_name)) {
			holder.sendername.setText(res);
		} else {
			holder.sendername.setText(res + "@" + workgroup_name);
		}

		// 报告状态
		String readstatus = workinfo.getWorkreport_status();
		// "-1" is tested before "1" because a status of -1 also ends with 1 and would otherwise
		// show as 已阅.
		if (readstatus.endsWith("-1")) {
			holder.status.setText("未阅");
			holder.status.setTextColor(0xFFFF6767);
		} else if (readstatus.endsWith("0")) {
			holder.status.setText("等待阅读");
			holder.status.setTextColor(0xFFA3A3A3);
		} else if (readstatus.endsWith("1")) {
			holder.status.setText("已阅");
			holder.status.setTextColor(0xFFA3A3A3);
		} else if (readstatus.endsWith("3")) {
			holder.status.setText("已撤销");
			holder.status.setTextColor(0xFFA3A3A3);
		}
		
		// 如果是转发给我的，不显示状态
		String copy_from_uid = workinfo.getCopy_from_uid();
		// A copy_from_uid other than "0" or empty marks a forwarded report; INVISIBLE hides the
		// status but keeps its space in the row.
		if (!copy_from_uid.equals("0") && !copy_from_uid.equals("")) {
			holder.status.setVisibility(View.INVISIBLE);
		} else {
			holder.status.setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(itemclicklistener);
		view.setTag(workinfo);
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The Report comes from the plain tag set at the end of setData, which is separate
			// from the holder stored under R.id.TAG.
			Report report = (Report) v.getTag();

			// 跳转报告详情
			Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
			intent.putExtra("report_id", report.getId());
			intent.putExtra("copy_from_uid", String.valueOf(report.getCopy_from_uid()));
			mContext.startActivity(intent);
		}
	};

	private View get(int type) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_approve_jl, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void findView(ViewHolder holder, View view) {

		holder.topview = view.findViewById(R.id.topview);

		holder.creat_time = (TextView) view.findViewById(R.id.creat_time);
		holder.report_title = (TextView) view.findViewById(R.id.approve_title);
		holder.report_content = (TextView) view
				.findViewById(R.id.approve_content);

		holder.status = (TextView) view.findViewById(R.id.status);

		holder.sendername = (TextView) view.findViewById(R.id.sendername);

		holder.work_lay = view.findViewById(R.id.work_lay);
	}

	/**
	 * Child views found once per inflated row and reused whenever the row is recycled.
	 */
	private static class ViewHolder {

		View topview, work_lay;

		TextView creat_time;

		TextView report_title, status, report_content;

		TextView sendername;

	}

}
