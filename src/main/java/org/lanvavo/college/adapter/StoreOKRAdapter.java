/*
 * Binds a list of OKRInfo records to rows of the daywork_okr_store layout in a plain list view, on
 * top of XtomAdapter, which takes the context and supplies mContext. getView reuses a row or
 * builds one through get(), and then setData_Report fills it. It sets the objective with a status
 * icon, a label of the months the OKR spans, the creation time, a day header where the day changes
 * from the row above, and a divider where the row below falls on the same day. Each row is tagged
 * with its OKRInfo so the one shared click listener can open OKRInfoActivity for it.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class StoreOKRAdapter extends XtomAdapter{

	private String myuid;
	private SimpleDateFormat dateFormat;
	private ArrayList<OKRInfo> allokrs;
	
	private ArrayList<NoteName> note_names;
	
	/**
	 * Read once in the constructor, so every row's "today" check compares against this value for
	 * as long as the adapter lives.
	 */
	private String todaystr;
	private String yestodaystr;
	private	String nowtime;
	
	public StoreOKRAdapter(Context context, ArrayList<OKRInfo> allokrs,String myuid){
		super(context);
		this.myuid = myuid;
		this.allokrs = allokrs;
		this.todaystr = BaseUtil.getnowdaytimestr();
		this.yestodaystr = BaseUtil.getYestodaystr();
		this.nowtime = BaseUtil.getnowdaytimestr();

	}

	/**
	 * Only replaces the reference; getCount and getView see the new list the next time the list
	 * view asks, so the caller still has to notify it of the change.
	 */
	public void	setListData(ArrayList<OKRInfo> allokrs){
		this.allokrs = allokrs;
	}

	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

	@Override
	public int getCount()  {
		// A null list shows as an empty list instead of failing.
		return allokrs != null ? allokrs.size() : 0;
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
		// Rows built by get() carry a ViewHolder tag, and setData_Report casts that tag, so a
		// recycled convertView must have come from get().
		if (convertView == null) {
			convertView = get();
		}
		setData_Report(convertView, position, 0);
		return convertView;
	}

	
	private void setData_Report(View convertView, int position, int type) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		OKRInfo work = allokrs.get(position);
		String objective = work.getObjective();
		viewHolder.workcontent.setText(objective);

		//图标显示
		if(9 == work.getOkr_status()){
			viewHolder.icon_type.setImageResource(R.drawable.okr_finish_img);
			viewHolder.workcontent.setTextColor(0xff999999);
		}else {
			viewHolder.icon_type.setImageResource(R.drawable.okr_img);
			viewHolder.workcontent.setTextColor(0xff585858);
		}

		//月份区间, 日期格式为 yyyy-MM-dd
		String mStartDate = work.getStart_date();
		String mEndDate   = work.getEnd_date();
		// The month is read from characters 5 and 6 of a yyyy-MM-dd string, so "-07-" gives 0*10+7
		// = 7; a string shorter than 7 characters throws StringIndexOutOfBoundsException.
		int start_month = (mStartDate.charAt(5) - '0') *10 + mStartDate.charAt(6)-'0';
		int end_month = (mEndDate.charAt(5) - '0') *10 + mEndDate.charAt(6)-'0';
		int mlen;
		// Counts the months covered, both ends included; a smaller end month is taken as crossing
		// one year end, so start 11 and end 2 give 2-11+13 = 4.
		if(end_month >= start_month){
			mlen = end_month - start_month +1;
		}else {
			mlen = end_month - start_month +13;
		}
		String mOKR_Show="";
		if(mlen >= 6){//长度≥6只显示起止月份
			mOKR_Show = "("+mStartDate.substring(0, 4)+"年) "+start_month +" － ("+mEndDate.substring(0, 4)+"年) "+end_month;
			viewHolder.okrmonth.setText(mOKR_Show);
		}else{
			// start_month runs past 12: 13 prints as month 1 with the end year and higher values
			// have 12 taken off, so start 11 and end 2 read 11, 12, 1 with the end year, then 2.
			for(int i = 0; i< mlen; i++){
				if(i == 0){
					mOKR_Show = "("+mStartDate.substring(0, 4)+"年) "+start_month;
				}else if(start_month == 13){
					mOKR_Show += "　"+"("+mEndDate.substring(0, 4)+"年) "+"1";
				}else {
					mOKR_Show += "　"+ (start_month>12 ? start_month-12 : start_month);
				}
				start_month++;
			}
			viewHolder.okrmonth.setText(mOKR_Show);
		}

		
		//时间和日期
		String timestr = work.getCreate_time();
		// create_time is cut as "yyyy-MM-dd HH:mm": characters 5 to 10 give "MM-dd ", which
		// becomes "MM.dd ", and 11 to 15 give "HH:mm", so the row shows "MM.dd HH:mm"; under 16
		// characters throws.
		String timemonthandday = timestr.substring(5,11).replace('-','.');
		String timehourandmin = timestr.substring(11,16);
		String timehourandmin_show = timemonthandday+timehourandmin;
		viewHolder.time.setText(timehourandmin_show);

		// The header shows on the first row and wherever BaseUtil.equal_str at length 10 finds a
		// different create time from the row above; otherwise GONE leaves no gap.
		boolean isshowdate = false;
		if(position == 0){
			isshowdate = true;
		}else{
			OKRInfo priorwork = allokrs.get(position -1);
			//比较上一个、一样显示为false
			isshowdate = !BaseUtil.equal_str(work.getCreate_time(),priorwork.getCreate_time(),10);
		}
		if(isshowdate){
			String timestamp = work.getCreate_time();
			// Today's header is "今日" plus the weekday from TransWeek in green; any other day gets
			// TransMothAndDay's text in grey.
			if(BaseUtil.equal_str(timestamp,todaystr,10) ){
				timestamp = "今日" +" " +BaseUtil.TransWeek(timestamp.substring(0,10));
				viewHolder.datetxt.setTextColor(0xff1cb49d);
			}else {
				timestamp = BaseUtil.TransMothAndDay( timestamp);
				viewHolder.datetxt.setTextColor(0xffa3a3a3);
			}
			viewHolder.datetxt.setText(timestamp);
			viewHolder.datetxt.setVisibility(View.VISIBLE);
		}else{
			viewHolder.datetxt.setVisibility(View.GONE);
		}

		
		// The divider shows only when the next row matches this one at length 10, so the last row
		// of a day, and of the list, has none.
		boolean isshowdevide= false;
		if(position < allokrs.size() -1 ){
			OKRInfo nextwork = allokrs.get(position+1);
			isshowdevide = BaseUtil.equal_str(work.getCreate_time(),nextwork.getCreate_time(),10);
		}
		if(isshowdevide){
			viewHolder.work_devide.setVisibility(View.VISIBLE);
		}else {
			viewHolder.work_devide.setVisibility(View.GONE);
		}
		//点击打开详情
		viewHolder.work_lay.setOnClickListener(itemclicklistener);
		// The tag is reset on every bind, so a recycled row hands the shared listener the record
		// it shows now.
		viewHolder.work_lay.setTag(R.id.TAG,work);
	
		
	}
	
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			OKRInfo okr = (OKRInfo)v.getTag(R.id.TAG);
			Intent mintent = new Intent(mContext, OKRInfoActivity.class);
			// The id goes as a String and local_create_time under "work_creattime"; these keys are
			// what the detail screen receives.
			mintent.putExtra("okr_id", String.valueOf(okr.id));
			mintent.putExtra("work_creattime", okr.local_create_time);
			mContext.startActivity(mintent);

		}
	};
	
	private View get(){
		ViewHolder viewHolder = new ViewHolder();
		// Inflated with no parent and tagged with its holder, so later binds skip the findViewById
		// lookups.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.daywork_okr_store, null);
		findView(viewHolder, convertView);
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	private void findView(ViewHolder viewHolder,View convertView){
		viewHolder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
		viewHolder.toppost = (ImageView) convertView.findViewById(R.id.toppost);
		viewHolder.workcontent =(TextView)convertView.findViewById(R.id.secondcontent);
		viewHolder.okrmonth =(TextView)convertView.findViewById(R.id.okrmonth);
		viewHolder.time = (TextView)convertView.findViewById(R.id.time);
		viewHolder.datetxt = (TextView)convertView.findViewById(R.id.datetxt);
		viewHolder.failimg = (ImageView)convertView.findViewById(R.id.failimg);
		
		viewHolder.work_devide =  convertView.findViewById(R.id.work_devide);
		viewHolder.work_lay =  convertView.findViewById(R.id.work_lay);
	}
	

	/**
	 * Holds the row's child views, looked up once in findView.
	 */
	public static class ViewHolder{
		ImageView icon_type;
		ImageView toppost;
		
		TextView workcontent;//第一行显示
		TextView okrmonth;//第二行，显示月份区间
		TextView time;//时
		
		TextView datetxt;
		
		ImageView failimg;
		public View work_lay;
		View work_devide;
	}
}
