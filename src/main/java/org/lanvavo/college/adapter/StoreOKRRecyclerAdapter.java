/*
 * Binds the same OKR rows as a RecyclerView adapter. onCreateViewHolder inflates daywork_okr_store
 * into a ViewHolder1 that finds its child views once, and onBindViewHolder passes the holder and
 * position to setData_OKR. That method sets the objective and status icon, a label of the months
 * the OKR spans, the "MM.dd HH:mm" creation time, a day header and a divider. The header and
 * divider come from comparing each item with its neighbours in allokrs, so they follow list order.
 * A click opens OKRInfoActivity for the OKRInfo tagged on the row.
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
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.util.BaseUtil;

public class StoreOKRRecyclerAdapter extends RecyclerView.Adapter<StoreOKRRecyclerAdapter.ViewHolder1> {
	protected Context mContext;
	private String myuid;
	private SimpleDateFormat dateFormat;
	private ArrayList<OKRInfo> allokrs;
	private ArrayList<NoteName> note_names;
	/**
	 * Set once at construction; every bind compares create times against this value.
	 */
	private String todaystr;
	private String yestodaystr;
	private String nowtime;
	private LayoutInflater mInflater;

	public StoreOKRRecyclerAdapter(Context context, ArrayList<OKRInfo> allokrs,String myuid){
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.myuid = myuid;
		this.allokrs = allokrs;
		this.todaystr = BaseUtil.getnowdaytimestr();
		this.yestodaystr = BaseUtil.getYestodaystr();
		this.nowtime = BaseUtil.getnowdaytimestr();

	}

	/**
	 * Swaps the reference only; the caller must notify the adapter before the RecyclerView
	 * rebinds.
	 */
	public void	setListData(ArrayList<OKRInfo> allokrs){
		this.allokrs = allokrs;
	}

	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

	@Override
	public ViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Passing the parent with attachToRoot false lets the row take layout params from the
		// RecyclerView without being added to it, which RecyclerView requires.
		return new ViewHolder1(mInflater.inflate(R.layout.daywork_okr_store,
				viewGroup, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder1 viewHolder, int position) {
		setData_OKR(viewHolder, position);

	}

	private void setData_OKR(ViewHolder1 viewHolder1, int position) {
		OKRInfo work = allokrs.get(position);
		String objective = work.getObjective();
		viewHolder1.workcontent.setText(objective);

		//图标显示
		if(9 == work.getOkr_status()){
			viewHolder1.icon_type.setImageResource(R.drawable.okr_finish_img);
			viewHolder1.workcontent.setTextColor(0xff999999);
		}else {
			viewHolder1.icon_type.setImageResource(R.drawable.okr_img);
			viewHolder1.workcontent.setTextColor(0xff585858);
		}

		//月份区间, 日期格式为 yyyy-MM-dd
		String mStartDate = work.getStart_date();
		String mEndDate   = work.getEnd_date();
		// Characters 5 and 6 of yyyy-MM-dd give the month, for example "-11-" gives 11; shorter
		// strings throw StringIndexOutOfBoundsException.
		int start_month = (mStartDate.charAt(5) - '0') *10 + mStartDate.charAt(6)-'0';
		int end_month = (mEndDate.charAt(5) - '0') *10 + mEndDate.charAt(6)-'0';
		int mlen;
		// Months covered, both ends included; an end month below the start counts as one year
		// wrap, so start 11 and end 2 give 2-11+13 = 4.
		if(end_month >= start_month){
			mlen = end_month - start_month +1;
		}else {
			mlen = end_month - start_month +13;
		}
		String mOKR_Show="";
		if(mlen >= 6){//长度≥6只显示起止月份
			mOKR_Show = "("+mStartDate.substring(0, 4)+"年) "+start_month +" － ("+mEndDate.substring(0, 4)+"年) "+end_month;
			viewHolder1.okrmonth.setText(mOKR_Show);
		}else{
			// For start 11 and end 2 the loop prints 11, then 12, then at 13 prints 1 tagged with
			// the end year, then at 14 prints 14-12 = 2.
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
			viewHolder1.okrmonth.setText(mOKR_Show);
		}


		//时间和日期
		String timestr = work.getCreate_time();
		// Reads create_time as "yyyy-MM-dd HH:mm" and shows "MM.dd HH:mm"; fewer than 16
		// characters throws.
		String timemonthandday = timestr.substring(5,11).replace('-','.');
		String timehourandmin = timestr.substring(11,16);
		String timehourandmin_show = timemonthandday+timehourandmin;
		viewHolder1.time.setText(timehourandmin_show);

		// The first item always gets a header; later items get one only when BaseUtil.equal_str at
		// length 10 says their create time differs from the previous item's.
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
			// Today's items get "今日" and the weekday in green; others get TransMothAndDay's text
			// in grey.
			if(BaseUtil.equal_str(timestamp,todaystr,10) ){
				timestamp = "今日" +" " +BaseUtil.TransWeek(timestamp.substring(0,10));
				viewHolder1.datetxt.setTextColor(0xff1cb49d);
			}else {
				timestamp = BaseUtil.TransMothAndDay( timestamp);
				viewHolder1.datetxt.setTextColor(0xffa3a3a3);
			}
			viewHolder1.datetxt.setText(timestamp);
			viewHolder1.datetxt.setVisibility(View.VISIBLE);
		}else{
			viewHolder1.datetxt.setVisibility(View.GONE);
		}


		// Shown only when the next item matches at length 10, so no divider follows the last item
		// of a day.
		boolean isshowdevide= false;
		if(position < allokrs.size() -1 ){
			OKRInfo nextwork = allokrs.get(position+1);
			isshowdevide = BaseUtil.equal_str(work.getCreate_time(),nextwork.getCreate_time(),10);
		}
		if(isshowdevide){
			viewHolder1.work_devide.setVisibility(View.VISIBLE);
		}else {
			viewHolder1.work_devide.setVisibility(View.GONE);
		}
		//点击打开详情
		viewHolder1.work_lay.setOnClickListener(itemclicklistener);
		// Rebinding resets the tag, so a recycled holder opens the record it currently shows.
		viewHolder1.work_lay.setTag(R.id.TAG,work);

	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OKRInfo okr = (OKRInfo)v.getTag(R.id.TAG);
			Intent mintent = new Intent(mContext, OKRInfoActivity.class);
			// The id travels as a String, with local_create_time under "work_creattime".
			mintent.putExtra("okr_id", String.valueOf(okr.id));
			mintent.putExtra("work_creattime", okr.local_create_time);
			mContext.startActivity(mintent);

		}
	};



	@Override
	public int getItemCount() {
		// A null list counts as zero items.
		return allokrs != null ? allokrs.size() : 0;
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Finds every child view once in the constructor, so binds only set values.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;
		ImageView toppost;

		TextView workcontent;//第一行显示
		TextView okrmonth;//第二行，显示月份区间
		TextView time;//时
		TextView datetxt;
		ImageView failimg;
		public View work_lay;
		View work_devide;
		public ViewHolder1(View convertView) {
			super(convertView);

			icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
			toppost = (ImageView) convertView.findViewById(R.id.toppost);
			workcontent =(TextView)convertView.findViewById(R.id.secondcontent);
			okrmonth =(TextView)convertView.findViewById(R.id.okrmonth);
			time = (TextView)convertView.findViewById(R.id.time);
			datetxt = (TextView)convertView.findViewById(R.id.datetxt);
			failimg = (ImageView)convertView.findViewById(R.id.failimg);
			work_devide =  convertView.findViewById(R.id.work_devide);
			work_lay =  convertView.findViewById(R.id.work_lay);

		}

	}


}
