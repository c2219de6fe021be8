/*
 * Fills list rows from a list of WorkList entries, using two row layouts. Entries whose category
 * is "5" get a call row with a creation time, read or unread labels and an optional audio length;
 * all others get a task row with an optional coloured end date. getView asks getItemViewType for
 * the row kind, inflates and caches a holder through get when there is no view to reuse, then
 * hands the row to setData_Call or setData. The row count is cached in allnum by the constructor
 * and setListData. Today's date string is captured once at construction for the date comparisons,
 * so it does not roll over while the adapter lives.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class RemovedWorkListAdapter extends XtomAdapter {

	public RemovedWorkListAdapter(Context mContext, List<WorkList> workinfos,
			View.OnLongClickListener listener)
	{
		super(mContext);
		longlistener = listener;
		
		// Computed once; getcolor and setData_Call compare only its first 10 characters against
		// stored dates.
		todaystr = BaseUtil.TransTimeAndDate(Calendar.getInstance());
		
		if (workinfos != null) {
			allnum = workinfos.size();
		} else {
			allnum = 0;
		}
		this.workinfos = workinfos;
		
		// With the offset at 0, each list position maps straight to the same index in workinfos.
		First_item_index = 0;
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Space reserved beside the content text, in dp scaled to pixels. For example, on a 1080
		// px wide screen with density 2.0 the width caps become 1080 - 400 = 680 px with audio and
		// 1080 - 220 = 860 px without.
		int canvansizewithaudio = (int) ((200) * dm.density);
		int canvansizenoaudio = (int)((110) * dm.density);
		
		maxcontent_withaudio = dm.widthPixels - canvansizewithaudio;
		maxcontent_noaudio = dm.widthPixels - canvansizenoaudio;
	}
	
	/**
	 * Only swaps the list and recounts, and a null list gives zero rows; callers still need
	 * notifyDataSetChanged for the ListView to redraw.
	 */
	public void setListData(List<WorkList> workinfos)
	{		
		if (workinfos != null) {
			allnum = workinfos.size();
		} else {
			allnum = 0;
		}
		this.workinfos = workinfos;
	}
	private List<WorkList> workinfos;
	private int First_item_index = 0;
	private int allnum = 0;
	private String todaystr;
	private int maxcontent_withaudio;
	private int maxcontent_noaudio;

	private View.OnLongClickListener longlistener;

	@Override
	public int getCount() {
		
		// Cached size, taken when the list was last set; adding to or removing from the same list
		// object afterwards is not reflected until setListData runs again.
		return allnum;
	}

	@Override
	public int getItemViewType(int position) {
		
		int truepos = position - First_item_index;
		
		// Category "5" picks the call layout; any other value, including null, picks the task
		// layout.
		if("5".equals(workinfos.get(truepos).category)){
			return VIEWTYPE_NORMAL_CALL;
		} else{
			return VIEWTYPE_NORMAL_WORK;
		}
	};
	
	@Override
	public int getViewTypeCount() {
		// Must match the number of VIEWTYPE_ constants, since the ListView recycles views per type
		// and expects type values below this count.
		return 2;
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

		int viewtype = getItemViewType(position);
		
		// A recycled view always comes from the same type, so only a fresh row needs inflating and
		// a holder.
		if (convertView == null) {
			
			convertView = get(viewtype);
		}
		if(viewtype == VIEWTYPE_NORMAL_CALL){
			setData_Call(convertView, position,viewtype);
		} else{
			setData(convertView, position,viewtype);
		}

		return convertView;
	}

	private void setData(View convertview, int position, int viewtype) {

		// Task rows keep their holder under R.id.TAG, unlike call rows, which use the plain tag;
		// see get.
		ViewHolder viewholder = (ViewHolder) convertview.getTag(R.id.TAG);
		
		int truepos = position - First_item_index;
		
		WorkList work = workinfos.get(truepos);

		boolean itemischeck = false;
		// Task status "9" marks the item as done, which greys its end date and content.
		if("9".equals(work.task_status))
		{
			itemischeck = true;
		}else
		{
			itemischeck = false;
		}
		if(! "0".equals(work.period_summary_val))
		{
		}
		// The reminder views are hidden on every bind, whatever the item holds.
		viewholder.tixingimg.setVisibility(View.GONE);
		viewholder.tixing_time.setVisibility(View.GONE);
		viewholder.tixing_pl.setVisibility(View.GONE);
		//当任务没有终结时间时不显示
		
		if(work.end_time != null && ! work.end_time.startsWith("00"))
		{
			// The value is cut to month and day from characters 5-6 and 8-9, so a "yyyy-MM-dd..."
			// string becomes "MM.dd".
			String enddatastr = work.end_time;
			enddatastr = enddatastr.substring(5,7)+"."+enddatastr.substring(8,10);
			viewholder.tixing_end.setText(enddatastr);
			viewholder.tixing_end.setVisibility(View.VISIBLE);
			viewholder.tixing_endtxt.setVisibility(View.VISIBLE);
			int tcolor = getcolor(work.end_time);
			
			
			// Amber when due today (1) and red when overdue (2); a done item or a future date (0)
			// falls to grey.
			if(!itemischeck && tcolor != 0)
			{
					if(tcolor == 1)
					{
						
						viewholder.tixing_end.setTextColor(0xfff0af00);
					}else if(tcolor == 2)
					{
						
						viewholder.tixing_end.setTextColor(0xffff6a6a);
					}
			}else
			{
				viewholder.tixing_end.setTextColor(0xffa4a5a5);
			}
		}else
		{
			// Reached when end_time is null or starts with "00", which counts as no deadline;
			// INVISIBLE rather than GONE keeps the views' space in the row.
			viewholder.tixing_end.setVisibility(View.INVISIBLE);
			viewholder.tixing_endtxt.setVisibility(View.INVISIBLE);
		}
		
		viewholder.work_content.setText(work.content);
		// Both branches set the strike-through flag and differ only in colour; setFlags replaces
		// the paint's whole flag set, so anti-aliasing is turned back on right after.
		if(itemischeck )
		{
			viewholder.work_content.setTextColor(0xff999999);
			viewholder.work_content.getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			viewholder.work_content.getPaint().setAntiAlias(true); // 抗锯齿
		}else
		{
			viewholder.work_content.setTextColor(0xff585858);
			viewholder.work_content.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			viewholder.work_content.getPaint().setAntiAlias(true); // 抗锯齿
		}
		viewholder.do_name.setText(work.do_nickname);
			
		viewholder.do_name.setVisibility(View.VISIBLE);
		viewholder.work_content2.setVisibility(View.GONE);
		
		// The last row swaps its divider for a bottom spacer; both branches set both views because
		// recycled rows carry over their earlier state.
		boolean islastone = (position == getCount()- 1);
		
		if(islastone)
		{
			viewholder.bottomline.setVisibility(View.GONE);
			viewholder.bottomview.setVisibility(View.VISIBLE);
		}else
		{
			viewholder.bottomline.setVisibility(View.VISIBLE);
			viewholder.bottomview.setVisibility(View.GONE);
		}
		// Task rows carry the work object on the row layout's plain tag.
		viewholder.work_lay.setTag(work);
		
		viewholder.work_lay.setBackgroundColor(0xffffffff);
	}

	private void setData_Call(View convertview, int position, int type) {
		
		ViewHolder_Other viewholder = (ViewHolder_Other) convertview.getTag();
		
		int truepos = position - First_item_index;
		
		WorkList work = workinfos.get(truepos);
		
		String creattime = work.create_time;
		String date_customer = creattime;
			
		// When the first 10 characters match todaystr, characters 11-15 are shown (hour and minute
		// in a "yyyy-MM-dd HH:mm" layout); older entries show characters 5-9, the month and day.
		if(BaseUtil.equal_str(date_customer, todaystr, 10))
		{
			//今天
			date_customer = date_customer.substring(11,16);
		}else
		{
			//为今天之前
			date_customer = date_customer.substring(5,10);
		}
		viewholder.creat_time.setText(date_customer);
		// A zero count shows the read label; any other count, negative included, shows the unread
		// one.
		if(work.multi_do_user_num == 0)
		{
			viewholder.notreadtxt.setVisibility(View.GONE);
			viewholder.readtxt.setVisibility(View.VISIBLE);
		}else
		{
			viewholder.notreadtxt.setVisibility(View.VISIBLE);
			viewholder.readtxt.setVisibility(View.GONE);
		}
		
		// For call rows end_time carries the audio length in seconds. A value of "0" hides the
		// voice block and lets the content take the wider cap.
		if("0".equals(work.end_time))
		{
			//没有语音了
			viewholder.voicelay.setVisibility(View.GONE);
			viewholder.content.setMaxWidth(maxcontent_noaudio);
		}else
		{
			viewholder.voicelay.setVisibility(View.VISIBLE);
			viewholder.content.setMaxWidth(maxcontent_withaudio);
			// A single digit is padded as seconds, e.g. "7" shows "0:07".
			if(work.end_time.length() == 1)
			{
				viewholder.audiolenth.setText("0:0"+work.end_time);
			}else
			{
				int audiolength = 0;
				try
				{
					// A value that does not parse leaves the length at 0, shown as "0:00".
					audiolength = Integer.parseInt(work.end_time);
				}catch(NumberFormatException e)
				{
					
				}
				int min = audiolength/60;
				int sec = audiolength%60;
				// Seconds are printed as two digits: 75 gives min 1 and sec 15, text "1:15", and
				// 62 gives "1:02".
				viewholder.audiolenth.setText(min+":"+sec/10+sec%10);
			}
		}
		
		// Content judged empty by isNull, or the literal text "null", blanks the text and hides it
		// while keeping its space.
		if((isNull(work.content) || "null".equals(work.content)))
		{
			viewholder.content.setText("");
			viewholder.content.setVisibility(View.INVISIBLE);
		}else
		{
			viewholder.content.setText(work.content);
			viewholder.content.setVisibility(View.VISIBLE);
			viewholder.content.getPaint()
				.setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			viewholder.content.getPaint().setAntiAlias(true); // 抗锯齿
		}
		
		// Only a positive count switches to the second call icon.
		if(work.multi_do_user_num > 0)
		{
			viewholder.callicon.setImageResource(R.drawable.dingcallicon2);
		}else
		{
			viewholder.callicon.setImageResource(R.drawable.dingcallicon);
		}
		boolean islastone = (position == getCount()- 1);
		
		if(islastone)
		{
			viewholder.bottomline.setVisibility(View.GONE);
			viewholder.bottomview.setVisibility(View.VISIBLE);
		}else
		{
			viewholder.bottomline.setVisibility(View.VISIBLE);
			viewholder.bottomview.setVisibility(View.GONE);
		}
		// Long-press is offered only when the count is non-zero; the listener is cleared
		// explicitly so a recycled row does not keep one from an earlier item.
		if(work.multi_do_user_num == 0)
		{
			viewholder.work_lay.setOnLongClickListener(null);
		}else
		{
			viewholder.work_lay.setOnLongClickListener(longlistener);
		}
		viewholder.work_lay.setBackgroundColor(0xffffffff);
		
		// Call rows put the work object under R.id.TAG on work_lay, while task rows use its plain
		// tag, so code reading it must know which row kind it has.
		viewholder.work_lay.setTag(R.id.TAG, work);
	}
	
	/**
	 * Classifies a date string against todaystr: 2 when it sorts before todaystr, otherwise 1 when
	 * the first 10 characters match, otherwise 0. This is plain string order, so it only means
	 * date order when both strings share the same zero-padded, year-first layout.
	 */
	private int getcolor(String date)
	{
		// date 日期在  1 是今天  2 表示逾期  0 表示 还没到
		if(todaystr.compareTo(date) > 0)
		{
			return 2;
		}else
		{
			if(BaseUtil.equal_str(todaystr, date, 10))
			{
				return 1;
			}else
			{
				return 0;
			}
		}
	}

	/**
	 * Inflates the layout for a row type and caches its views in a holder. The call holder goes on
	 * the plain tag and the task holder under R.id.TAG, matching how setData_Call and setData read
	 * them back.
	 */
	private View get(int viewtype) {
		
		View layout = null;
		
		switch (viewtype) {
		case VIEWTYPE_NORMAL_CALL:
			
			ViewHolder_Other work = new ViewHolder_Other();
			layout = LayoutInflater.from(mContext).inflate(R.layout.daywork_call_wait, null);
			findView_Call(work, layout);
			layout.setTag(work);
			
			break;
		case VIEWTYPE_NORMAL_WORK:
			
			ViewHolder holder = new ViewHolder();

			layout = LayoutInflater.from(mContext).inflate(R.layout.daywork2_bottom,
					null);
			findView(holder, layout);

			layout.setTag(R.id.TAG, holder);
			break;
		}
		return layout;
	}

	private void findView(ViewHolder holder, View layout) {

		holder.work_content = (TextView) layout
				.findViewById(R.id.work_content);
		holder.work_content2 = (TextView) layout
				.findViewById(R.id.work_content2);
		holder.do_name = (TextView) layout
				.findViewById(R.id.do_name);

		holder.tixing_time = (TextView) layout
				.findViewById(R.id.tixing_time);
		holder.tixing_pl = (TextView) layout
				.findViewById(R.id.tixing_pl);
		holder.tixing_end = (TextView) layout
				.findViewById(R.id.tixing_end);
		
		holder.imageview = (ImageView)layout
				.findViewById(R.id.imageview);
	
		holder.tixingimg = (ImageView)layout
				.findViewById(R.id.tixingimg);
		
		holder.tixing_endtxt = (TextView)layout
				.findViewById(R.id.tixing_endtxt);
		
		holder.work_lay = (RelativeLayout)layout
				.findViewById(R.id.work_lay);
		
		holder.bottomline = layout.findViewById(R.id.bottomline);
		holder.bottomview = layout.findViewById(R.id.bottomview);
	}
	private void findView_Call(ViewHolder_Other holder, View layout) {

		holder.content = (TextView) layout
				.findViewById(R.id.content);
		holder.callicon = (ImageView) layout
				.findViewById(R.id.callicon);
		holder.work_lay = layout
				.findViewById(R.id.work_lay);
		holder.voicelay = layout
				.findViewById(R.id.voicelay);
		
		holder.voiceiconlay = layout
				.findViewById(R.id.voiceiconlay);
		holder.audiolenth = (TextView) layout
				.findViewById(R.id.audiolenth);
		
		
		holder.bottomline = layout.findViewById(R.id.bottomline);
		holder.bottomview = layout.findViewById(R.id.bottomview);
		
		holder.creat_time  = (TextView) layout.findViewById(R.id.creat_time);
		
		holder.readtxt  = (TextView) layout.findViewById(R.id.readtxt);
		holder.notreadtxt  = (TextView) layout.findViewById(R.id.notreadtxt);
	}
	
	

	/**
	 * Cached views of a task row, filled once by findView.
	 */
	private static class ViewHolder {

		TextView work_content;
		TextView work_content2;
		TextView do_name;

		TextView tixing_time;
		TextView tixing_pl;
		TextView tixing_end;
		TextView tixing_endtxt;
		ImageView imageview;
		ImageView tixingimg;
		RelativeLayout work_lay;
		
		View bottomline;
		View bottomview;
		
		RelativeLayout chuli_lay;
	}
	
	/**
	 * Cached views of a call row, filled once by findView_Call.
	 */
	private static class ViewHolder_Other {
		
		ImageView callicon;
		TextView content;
		TextView creat_time;
		
		View work_lay;
		View voiceiconlay;
		View voicelay;
		TextView audiolenth;
		View bottomline;
		View bottomview;
		
		TextView readtxt;
		TextView notreadtxt;
		
	}
	/**
	 * Row type values returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1.
	 */
	private final static int VIEWTYPE_NORMAL_WORK = 0;
	private final static int VIEWTYPE_NORMAL_CALL = 1;
}
