/*
 * Shows work reports as rows of listitem_daywork_approve in a RecyclerView, each styled by the
 * viewer's role in the report and its read state. setData_Report first replaces the poster, copier
 * and reviewer nicknames with any matching note names. It then sets the day header and time, the
 * colours and label from workreport_status, and the row text from status; status 3 also overrides
 * the icon and colours. Header and divider come from comparing each report's creation day with its
 * neighbours. Clicking an unread copied report marks it read in ReportDBClient and in memory and
 * refreshes the list before ReportInfoNewActivity opens.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.util.BaseUtil;

public class StoreReportRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int VIEWTYPE_WORK_TWO = 0;
	private static final int VIEWTYPE_WORK_THREE = 1;

	protected Context mContext;
	/**
	 * Obtained for this context and myuid in the constructor; the click listener uses it to record
	 * copy reads.
	 */
	private ReportDBClient mreportClient;
	private String myuid;
	private SimpleDateFormat dateFormat;
	private ArrayList<Report> allreports;
	private ArrayList<NoteName> note_names;

	/**
	 * Fixed at construction; each bind's "today" test compares against it.
	 */
	private String todaystr;
	private String yestodaystr;
	private	String nowtime;
	private LayoutInflater mInflater;

	public StoreReportRecyclerAdapter(Context context, ArrayList<Report> allreports,String myuid){
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.myuid = myuid;
		this.allreports = allreports;
		this.todaystr = BaseUtil.getnowdaytimestr();
		this.yestodaystr = BaseUtil.getYestodaystr();
		this.nowtime = BaseUtil.getnowdaytimestr();
		mreportClient = ReportDBClient.get(mContext,myuid);
	}

	/**
	 * Replaces the reference only; the caller must notify the adapter afterwards.
	 */
	public void	setListData(ArrayList<Report> allreports){
		this.allreports = allreports;
	}

	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Every row is a ViewHolder1 whatever the view type, so the instanceof check in
		// onBindViewHolder always passes.
		return new ViewHolder1(mInflater.inflate(R.layout.listitem_daywork_approve,
				viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(viewHolder instanceof ViewHolder1){
			setData_Report((ViewHolder1) viewHolder, position);
		}


	}

	private void setData_Report(ViewHolder1 viewHolder, int position) {
		Report report = allreports.get(position);
		//姓名备注
		report.getpost_uid();
		String postnunickname = report.getpost_nickname();

		// The first note whose uid matches the poster's uid wins; with a null or empty list the
		// nickname from the report stays.
		if(note_names !=null && note_names.size() > 0){
			for(NoteName note:note_names){
				if(note.getuid().equals(report.getpost_uid())){
					postnunickname = note.getnote_name();
					break;
				}
			}
		}


		//抄送的人姓名备注
		String copy_nickname = report.getCopy_nickname();

		// Same lookup for the copier, keyed on copy_from_uid.
		if(note_names !=null && note_names.size() > 0){
			for(NoteName note:note_names){
				if(note.getuid().equals(report.getCopy_from_uid())){
					copy_nickname = note.getnote_name();
					break;
				}
			}
		}

		//report的批阅人姓名备注

		String do_nickname = report.getdo_nickname();

		// Same lookup for the reviewer, keyed on do_uid; its result is used only when status is
		// "0".
		if(note_names != null && note_names.size() >0){
			for(NoteName note: note_names){
				if (note.getuid().equals(report.getdo_uid())){
					do_nickname = note.getnote_name();
					break;
				}
			}
		}

		// The first row always shows its header; later rows show it only when BaseUtil.equal_str
		// at length 10 finds a different create time from the row above. The header text is set
		// below even when hidden.
		boolean isshowdate = false;
		if(position == 0){
			isshowdate = true;
		}else{
			Report priorwork = allreports.get(position -1);
			//比较上一个、一样显示为false
			isshowdate = !BaseUtil.equal_str(report.getcreate_time(),priorwork.getcreate_time(),10);
		}
		if(isshowdate){
			viewHolder.datetxt.setVisibility(View.VISIBLE);
		}else{
			viewHolder.datetxt.setVisibility(View.GONE);
		}


		//时间和日期
		String timestr = report.getcreate_time();
		// With create_time as "yyyy-MM-dd HH:mm" this builds "MM.dd HH:mm", 11 characters; fewer
		// than 16 input characters throws.
		String timemonthandday = timestr.substring(5, 11)
				.replace('-', '.');
		String timehourandmin = timestr.substring(11, 16);
		String timestamp = timemonthandday + timehourandmin;
		if(BaseUtil.equal_str(report.getcreate_time(),todaystr,10) ){
			String datetxt = "今日" +" " +BaseUtil.TransWeek(report.getcreate_time().substring(0,10));
			viewHolder.datetxt.setText(datetxt);
			viewHolder.datetxt.setTextColor(0xff1cb49d);
			// Today's rows show the last five characters, "HH:mm", since the header already names
			// the day.
			viewHolder.time.setText(timestamp.substring(timestamp.length() -5,timestamp.length()));
		}else {
			String datetxt = BaseUtil.TransMothAndDay( report.getcreate_time());
			viewHolder.datetxt.setText(datetxt);
			viewHolder.datetxt.setTextColor(0xffa3a3a3);
			// Older rows show the first five characters, "MM.dd", instead of the clock time.
			viewHolder.time.setText(timestamp.substring(0,5));
		}

		String workreport_status = report.getWorkreport_status();
		// Each handled state sets the icon, all three text colours and the status label together,
		// so a recycled holder shows none of its previous row's styling.
		if(workreport_status.equals("-1")) {//未阅
			viewHolder.icon_type.setImageResource(R.drawable.icon_report);
			viewHolder.workcontent.setTextColor(0xff222222);
			viewHolder.secondcontent.setTextColor(0xff8a8a8a);
			viewHolder.time.setTextColor(0xffcccccc);
			viewHolder.task_status.setTextColor(0xfffc686a);
			viewHolder.task_status.setText("未阅");
		}else if(workreport_status.equals("0")) {//等待阅读
			viewHolder.icon_type.setImageResource(R.drawable.icon_report);
			viewHolder.workcontent.setTextColor(0xff222222);
			viewHolder.secondcontent.setTextColor(0xff8a8a8a);
			viewHolder.time.setTextColor(0xffc3c3c3);
			viewHolder.task_status.setTextColor(0xffc3c3c3);
			viewHolder.task_status.setText("等待阅读");
		} else if(workreport_status.equals("1")){//已阅
			viewHolder.icon_type.setImageResource(R.drawable.icon_report2);
			viewHolder.workcontent.setTextColor(0xff999999);
			viewHolder.secondcontent.setTextColor(0xffc3c3c3);
			viewHolder.time.setTextColor(0xffc3c3c3);
			viewHolder.task_status.setTextColor(0xffc3c3c3);
			viewHolder.task_status.setText("已阅");

		} else if(workreport_status.equals("3")){//撤销
			viewHolder.icon_type.setImageResource(R.drawable.icon_report2);
			viewHolder.workcontent.setTextColor(0xff999999);
			viewHolder.secondcontent.setTextColor(0xffc3c3c3);
			viewHolder.time.setTextColor(0xffc3c3c3);
			viewHolder.task_status.setTextColor(0xffc3c3c3);
			viewHolder.task_status.setText("已撤销");
		}


		// status gives the viewer's role and picks which names and lines the row shows.
		String status = report.getStatus();
		if(status.equals("0")){ //自己是上报的人

			String workcontent = "汇报给"+do_nickname;
			viewHolder.workcontent.setText(workcontent);
			String secondwork = report.getTitle();
			viewHolder.secondcontent.setText(secondwork);
			viewHolder.secondcontent.setVisibility(View.VISIBLE);
			viewHolder.task_status.setVisibility(View.VISIBLE);
		} else if(status.endsWith("1")){ //自己是被上报的人
			viewHolder.workcontent.setText(postnunickname+"："+report.getTitle());
			viewHolder.secondcontent.setVisibility(View.GONE);
			viewHolder.task_status.setVisibility(View.VISIBLE);
		}else if(status.equals("3")){//自己是抄送的人

			// For copied reports the icon and colours follow only states "0" and "1", replacing
			// what the workreport_status block set.
			if(workreport_status.equals("0")) {//未读
				viewHolder.icon_type.setImageResource(R.drawable.icon_report);
				viewHolder.workcontent.setTextColor(0xff222222);
				viewHolder.secondcontent.setTextColor(0xff8a8a8a);
			}else if(workreport_status.equals("1")){//已读
				viewHolder.icon_type.setImageResource(R.drawable.icon_report2);
				viewHolder.workcontent.setTextColor(0xff999999);
				viewHolder.secondcontent.setTextColor(0xffc3c3c3);
			}

			//需要着重说明的是抄送和汇报人，以及阅读状态
			viewHolder.time.setTextColor(0xffc3c3c3);
			viewHolder.workcontent.setText("由"+copy_nickname+"抄送");
			viewHolder.secondcontent.setText(postnunickname+"："+report.getTitle());
			viewHolder.secondcontent.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the label's space, so copied rows line up with the
			// others.
			viewHolder.task_status.setVisibility(View.INVISIBLE);
		}
		// The divider shows only when the next report matches this one at length 10.
		boolean isshowdevide= false;
		if(position < allreports.size() -1 ){
			Report nextwork = allreports.get(position+1);
			isshowdevide = BaseUtil.equal_str(report.getcreate_time(),nextwork.getcreate_time(),10);
		}
		if(isshowdevide){
			viewHolder.work_devide.setVisibility(View.VISIBLE);
		}else {
			viewHolder.work_devide.setVisibility(View.GONE);
		}
		//点击打开详情
		viewHolder.work_lay.setOnClickListener(itemclicklistener);
		viewHolder.work_lay.setTag(R.id.TAG,report);

		// Puts a drawable to the right of the time only when ma_id is present and not "0"; a
		// resource id of 0 sets no drawable.
		viewHolder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, isNull(report.getMa_id()) || "0".equals(report.getMa_id()) ? 0 : R.drawable.arrive_office_tips, 0);

	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Report report = (Report)v.getTag(R.id.TAG);
			// Only a copied report that is still unread changes state on click; other rows just
			// open the details.
			if(report.getStatus().equals("3") && report.getWorkreport_status().equals("0")){//是抄送,并且未读
				mreportClient.setCopyIsRead(report.id,myuid);
				// The in-memory record is updated as well as the database, so notifyDataSetChanged
				// rebinds the row with the read styling at once.
				report.setWorkreport_status("1");//把状态改了
				notifyDataSetChanged();
			}
			Intent newintent = new Intent(mContext,ReportInfoNewActivity.class);
			// The detail screen gets the report id and copy_from_uid under these keys.
			newintent.putExtra("report_id",report.id);
			newintent.putExtra("copy_from_uid",report.getCopy_from_uid());
			mContext.startActivity(newintent);

		}
	};


	@Override
	public int getItemCount() {
		// A null list counts as zero items.
		return allreports != null ? allreports.size() : 0;
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Finds each child view once per holder; binds then only set values.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;

		TextView workcontent;//第一行显示
		TextView secondcontent;//第二行显示
		TextView time;//时
		TextView task_status;//已阅未阅
		TextView datetxt;
		ImageView work_devide;//横线
		View work_lay;

		public ViewHolder1(View view) {
			super(view);

			icon_type = (ImageView) view.findViewById(R.id.icon_type);
			workcontent =(TextView)view.findViewById(R.id.workcontent);
			secondcontent =(TextView)view.findViewById(R.id.secondcontent);
			time = (TextView)view.findViewById(R.id.time);
			task_status = (TextView)view.findViewById(R.id.task_status);
			datetxt = (TextView)view.findViewById(R.id.datetxt);

			// The divider is cast to ImageView, so the layout's work_devide view must be an
			// ImageView or construction throws ClassCastException.
			work_devide =  (ImageView)view.findViewById(R.id.work_devide);
			work_lay =  view.findViewById(R.id.work_lay);


		}

	}

}
