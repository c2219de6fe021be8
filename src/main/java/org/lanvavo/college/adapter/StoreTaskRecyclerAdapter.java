/*
 * Feeds a RecyclerView with two sections: work items up to and including today, taken from the
 * front of the supplied list, followed by 365 day slots starting tomorrow. Each slot holds either
 * the future work items whose sort date matches that day or, when none match, the bare date
 * string. setListData splits the list and builds the future section, setting msize and
 * futureinfos. findworkbyposition maps an adapter position back to a WorkList through msize and
 * futureinfos. getItemViewType picks a two-line, three-line or empty-day layout from that item,
 * and onBindViewHolder fills the row as assigned-to-me (do), cc or empty-day, with click handlers
 * that open task screens or re-queue failed sends.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.litepal.LitePal;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class StoreTaskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Must stay 0: getItemViewType starts from 0 and returns it for empty-day slots, and its `ret
	 * != 0` checks treat 0 as "no type chosen yet".
	 */
	private static final int VIEWTYPE_WORK_FUTURE = 0;
	private static final int VIEWTYPE_WORK_TWO = 1;
	private static final int VIEWTYPE_WORK_THREE = 2;
	
	private LayoutInflater mInflater;
	protected Context mContext;
	
	private SimpleDateFormat dateFormat;
	private String myuid;
	private String todaystr,yestodaystr;
	private String nowtime;
	private DisplayImageOptions options;
	
	private View.OnClickListener futureworklisener;
	
	/**
	 * Sub-works of a saved multi-person task, keyed by multi_task_id; used for items whose id is
	 * above 0.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Sub-works of a multi-person task that is still being sent, keyed by local_create_time; used
	 * for items whose id is 0 or less.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;
	private ArrayList<WorkList> allworkinfos;
	/**
	 * Mixed list for the future section: WorkList entries for days that have work and String dates
	 * for days that have none, in day order.
	 */
	private ArrayList<Object> futureinfos;
	/**
	 * Number of leading entries of allworkinfos shown as ordinary rows; positions below it index
	 * allworkinfos, positions from it onward index futureinfos.
	 */
	private int msize;
	private ArrayList<NoteName> note_names;
	
	/**
	 * myuid decides whether a row is rendered as assigned to the current user or as cc. todaystr
	 * and nowtime are captured once here, so the today/future split and the overdue checks use
	 * construction time until nowtime is reset.
	 */
	public StoreTaskRecyclerAdapter(Context mContext , 
			ArrayList<WorkList> list , 
		SparseArray<ArrayList<WorkList>> multi_works_map , 
		LongSparseArray<ArrayList<WorkList>> multi_sending_works_map , 
		String myuid) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
		this.myuid = myuid;
		this.todaystr = BaseUtil.getnowdaytimestr();
		this.yestodaystr = BaseUtil.getYestodaystr();
		this.nowtime = BaseUtil.getnowdaytimestr();
		
		setListData(list, multi_works_map, multi_sending_works_map);
		
		// Attachment thumbnails are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
        .cacheInMemory(false)  
        .cacheOnDisk(true)
        .displayer(new RoundCenterDisplayer(10))
        .build();
	}
	
	/**
	 * Can be called again with new data; it rebuilds msize and futureinfos but does not notify the
	 * RecyclerView of the change.
	 */
	public void setListData(ArrayList<WorkList> list , 
			SparseArray<ArrayList<WorkList>> multi_works_map , 
			LongSparseArray<ArrayList<WorkList>> multi_sending_works_map ) {
		
		this.allworkinfos = list;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;
		
		// Collects the future items found at the tail of the list; stays null when none are found.
		ArrayList<WorkList> ftr = null;
		msize = 0;
		// Walks backward from the last item and stops at the first whose first 10 sort_time
		// characters do not compare greater than nowtime. This assumes the list is ordered by
		// sort_time, so every future item sits at the end. For example, with five items of which
		// the last two are later, i stops at 2 and msize becomes 3.
		if(list != null && list.size() > 0) {
			int i = list.size()-1;
			for(i = list.size()-1;i>=0;i--) {
				WorkList worklist = list.get(i);
				int compare = BaseUtil.compare_str(worklist.sort_time, this.nowtime, 10);
				if(compare > 0) {
					if(ftr == null) {
						ftr = new ArrayList<WorkList>();
					}
					// Inserting at the front undoes the backward walk, so ftr keeps the list's own
					// order.
					ftr.add(0, worklist);
				}else {
					break;
				}
			}
			// If every item is in the future the loop runs out with i at -1, so msize is 0 and
			// only the future section is shown.
			msize = i+1;
		}
		
		// The future section starts tomorrow; items dated today were left in the main section by
		// the split above.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		futureinfos = new ArrayList<Object>();
		// Each of the 365 days adds every matching future item, or a single date string when none
		// match. Future items dated more than 365 days ahead match no slot and are not shown.
		for(int i=0;i<365;i++) {
			String datetimestr = BaseUtil.TransTimeAndDate(calendar);
			
			boolean iscontent = false;
			if(ftr!= null && ftr.size() > 0) {
				for(WorkList worklist : ftr) {
					if(BaseUtil.equal_str(worklist.sort_time, datetimestr, 10)) {
						futureinfos.add(worklist);
						iscontent = true;
					}
				}
			}
			if(!iscontent) {
				futureinfos.add(datetimestr);
			}
			
			// Calendar is lenient by default, so setting day-of-month past the month's end rolls
			// over into the next month.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) +1);
		}
		
		// Only the temporary list is emptied; futureinfos still holds references to the same
		// WorkList objects.
		if(ftr!=null)
			ftr.clear();
	}
	
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names =  note_names;
	}
	
	public void setfutureworklisener(View.OnClickListener itemclicklistener2) {
		this.futureworklisener = itemclicklistener2;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int viewtype) {
		RecyclerView.ViewHolder  vh = null;
		// Both work layouts use ViewHolder1. The three-line layout differs in having a second
		// content line, which is why secondcontent is null-checked when binding.
		if(viewtype == VIEWTYPE_WORK_TWO) {
			View view = mInflater.inflate(R.layout.daywork_twoline_store_re, arg0, false);
			vh = new ViewHolder1(view);
		}else if(viewtype == VIEWTYPE_WORK_THREE) {
			View view = mInflater.inflate(R.layout.daywork_threeline_store_re, arg0, false);
			vh = new ViewHolder1(view);
		}else if(viewtype == VIEWTYPE_WORK_FUTURE) {
			View view = mInflater.inflate(R.layout.daywork_future_store, arg0, false);
			vh = new ViewHolder_Future(view);
		}
		return vh;
	}
	
	/**
	 * Empty-day slots return VIEWTYPE_WORK_FUTURE. Future days that hold work are typed like
	 * ordinary work rows, so they use ViewHolder1.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = 0;
		
		WorkList  work = findworkbyposition(position);
		// A null work below msize is not caught here and would fail on the next line.
		if(work == null && position >= msize) {
			return ret;
		}
		
		// Rows where the current user is the assignee (do) and cc rows are typed by different
		// rules.
		String do_uid = work.do_uid;
		boolean bcc = myuid.equals(do_uid);
		if(bcc) {	//do
			if(work.attachment_type == 2){	// 语音附件
				ret = VIEWTYPE_WORK_THREE;
			}else {
				// With a second line present, the row gets two lines if content is empty once img
				// and audio tags are stripped, and three lines otherwise. For example, content
				// made only of an image tag leaves an empty string and gives VIEWTYPE_WORK_TWO.
				if(!isNull(work.second_line)){
					if(isNull(
								work.content
									.replaceAll("<img src.*?/>", "")
									.replaceAll("<audio src.*?</audio>", "")
							)){
						ret = VIEWTYPE_WORK_TWO;
					}else {
						ret = VIEWTYPE_WORK_THREE;
					}
				}else {
					// Without a second line, an attachment URL first sets ret to three lines. The
					// content check below then refines that choice, and rows with no attachment
					// fall through to two lines.
					if(
							(work.attachment_type == 1 
							|| work.attachment_type == 2) 
							&& !isNull(work.attachment_url)) {		// 非此行展示时，从1和2的附件里判断类型
						ret = VIEWTYPE_WORK_THREE;
					}
					
					if(ret != 0) {
						if(isNull(
								work.content
									.replaceAll("<img src.*?/>", "")
									.replaceAll("<audio src.*?</audio>", "")
								)){
							ret = VIEWTYPE_WORK_TWO;
						}else {
							ret = VIEWTYPE_WORK_THREE;
						}
					}else {
						ret = VIEWTYPE_WORK_TWO;
					}
				}
			}
		}else {		// cc
			// For cc rows, anything the current user posted uses three lines, since setData_Cc
			// puts "安排给…" on the first line and the content on the second.
			if(work.post_uid.equals(myuid)) {		// post
				ret = VIEWTYPE_WORK_THREE;
			}else {
				if(work.attachment_type == 2) {	// 语音
					ret = VIEWTYPE_WORK_THREE;
				}else {		// 从0,1的附件里判断类型
					// Cc rows use three lines whenever there is a second line, voice, or an image
					// URL, with no content-emptiness check; only plain rows get two lines.
					if(!isNull(work.second_line)){
						ret = VIEWTYPE_WORK_THREE;
					}else {
						if(work.attachment_type == 1 && !isNull(work.attachment_url)) {
							ret = VIEWTYPE_WORK_THREE;
						}
						if(ret != 0) {
							ret = VIEWTYPE_WORK_THREE;
						}else {
							ret = VIEWTYPE_WORK_TWO;
						}
					}
				}
			}
			
		}
		
		return ret;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's class, set by onCreateViewHolder from the view type, decides which binder
		// runs.
		if(holder instanceof ViewHolder1) {
			setData_Do_or_Cc((ViewHolder1) holder , position);
		}else if(holder instanceof ViewHolder_Future) {
			setData_Future((ViewHolder_Future)holder , position);
		}
	}
	@Override
	public int getItemCount() {
		// Main-section rows plus the 365-day future section, so the count is at least 365 for each
		// future day slot.
		return msize + futureinfos.size();
	}
	
	private void setData_Do_or_Cc(final ViewHolder1 holder , int position) {
		
		// Relies on findworkbyposition returning a WorkList, which holds for ViewHolder1 rows
		// because empty-day slots never get that holder.
		String do_uid = findworkbyposition(position).do_uid;
		boolean bcc = myuid.equals(do_uid);
		if(bcc) {	//do
			setData_Do(holder , position);
		}else {		// cc
			setData_Cc(holder , position);
		}
		
	}
	
	/**
	 * Shared by the failure icons of all rows; the row's WorkList arrives through the view tag set
	 * when binding.
	 */
	private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			WorkList work = (WorkList)arg0.getTag();
			
			// Finds the pending local send record by the work's local_create_time; if no record
			// exists, the click does nothing.
			NewWorkParam new_work_info = LitePal.where("local_create_time = ?", String.valueOf(work.local_create_time)).findFirst(NewWorkParam.class);
			if(new_work_info != null) {
				// Clearing the stopped flag and saving it lets the background sender pick the
				// record up again when addNetRequest is triggered.
				new_work_info.setStopped(0);
				new_work_info.save();
				DingBackgroundNetter.getInstance().addNetRequest();
				// Marks the in-memory work as sending and hides the icon right away, so a rebind
				// before the result shows no failure icon.
				work.sendsuccess = "sending";
				arg0.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Binds a row where the current user is the assignee. It depends on findworkbyposition for the
	 * neighbouring rows to decide the date header and divider.
	 */
	private void setData_Do(final ViewHolder1 holder, int position)  {
		WorkList work = findworkbyposition(position);
		
		if(work == null)
			return;
		
		// The date header is shown only on the first row of a day: position 0, a previous slot
		// that is a date string, or a previous work with different first 10 sort_time characters.
		boolean isfirst = false;
		if(position == 0) {
			isfirst = true;
		}else {
			WorkList worklist_pre = findworkbyposition(position-1);
			if(worklist_pre == null) {
				isfirst = true;
			}else if(!BaseUtil.equal_str(work.sort_time, worklist_pre.sort_time, 10)){
				isfirst = true;
			}
		}
		if(isfirst) {
			String dstr = work.sort_time;
			// Today's header reads "今日" plus the weekday in teal; other days show month and day in
			// grey.
			if(BaseUtil.equal_str(dstr, todaystr, 10)) {
				dstr = "今日 " + BaseUtil.TransWeek(dstr.substring(0,10));
				holder.datetxt.setTextColor(0xFF1CB49D);
			}else {
				dstr = BaseUtil.TransMothAndDay(dstr);
				holder.datetxt.setTextColor(0xFFA3A3A3);
			}
			holder.datetxt.setText(dstr);
			holder.datetxt.setVisibility(View.VISIBLE);
		}else {
			holder.datetxt.setVisibility(View.GONE);
		}
		
		// Near the end position+1 may be past every list; findworkbyposition then returns null and
		// the divider is hidden.
		WorkList next = findworkbyposition(position+1);
		
		if(next != null && BaseUtil.equal_str(work.sort_time, next.sort_time, 10)) {
			holder.work_devide.setVisibility(View.VISIBLE);
		}else {
			holder.work_devide.setVisibility(View.GONE);
		}
		
		holder.work_ignore.setVisibility(View.GONE);
		// The tag is cleared on non-failed rows so a recycled view cannot carry a stale WorkList
		// to the resend listener.
		if("fail".equals(work.sendsuccess)) {
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			holder.failimg.setTag(work);
		}else {
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}
		String create_time = work.create_time;
		// Assumes create_time is at least 16 characters in the form yyyy-MM-dd HH:mm…; characters
		// 5–10 give "MM-dd " and 11–15 give "HH:mm", shown as "MM.dd HH:mm".
		String timestr = create_time.substring(5,11).replace('-', '.')+create_time.substring(11, 16);
		holder.time.setText(timestr);
		
		boolean ismuti = false;
		int multi_task_id = work.multi_task_id;
		// Saved works are matched to a multi-person task by multi_task_id, and works not yet saved
		// are matched by local_create_time.
		if(work.id > 0) {
			if(multi_works_map != null && multi_works_map.indexOfKey(multi_task_id) >=0)
				ismuti = true;
		}else {
			if(multi_sending_works_map != null && multi_sending_works_map.indexOfKey(work.local_create_time) >=0)
				ismuti = true;
		}
		
		boolean finished = false , ignored = false;
		if(ismuti) {
			holder.multiimg.setVisibility(View.VISIBLE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			
			ArrayList<WorkList> sub_multi_works ;
			
			if(work.id >0) {
				sub_multi_works = multi_works_map.get(multi_task_id);
			}else {
				 sub_multi_works = multi_sending_works_map.get(work.local_create_time);
			}
			// Status "1" counts as read, "9" as read and accepted, and "3" as ignored.
			int sendnum = sub_multi_works.size();
			int accept_num = 0, readnum=0, ignorenum=0;
			for(WorkList sub_work : sub_multi_works) {
				String sub_task_status = sub_work.task_status;
				if(sub_task_status.equals("1")) {
					readnum++;
				}else if(sub_task_status.equals("9")) {		// 已结束
					readnum++;
					accept_num++;
				}else if(sub_task_status.equals("3")) {		// 已忽略
					ignorenum++;
				}
			}
			// For assigned rows, a multi task counts as finished when every sub-work is accepted
			// or ignored. For example, three sub-works with two "9" and one "3" give 2 + 1 == 3,
			// so it is finished but not ignored.
			finished = accept_num + ignorenum == sendnum;
			ignored = ignorenum == sendnum;
			// The whole sub-work list is stored on the row so itemclicklistener_multi can pass it
			// on.
			holder.work_lay.setTag(R.id.TAG, sub_multi_works);
		}else {
			
			holder.multiimg.setVisibility(View.GONE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			
			if("9".equals(work.task_status)) {
				finished = true;
			}else if("3".equals(work.task_status)) {
				ignored = true;
			}
		}
		
		// Only the first line is shown. The cut happens only when the newline is neither the first
		// nor the last character: "a\nb" shows "a", while "\nb" and "a\n" are shown whole.
		int indexN = work.content.indexOf("\n");
		int len = work.content.length();
		String content = work.content;
		
		if(indexN > 0 && indexN < len-1) {
			content = content.substring(0, indexN);
		}
		holder.workcontent.setText(content);
		
		// The poster's name is hidden for self-posted work. Otherwise a note name matching
		// post_uid replaces the poster's nickname.
		if(work.post_uid.equals(myuid)) {
			holder.doname.setVisibility(View.GONE);
			
		}else {
			String do_nick = work.post_nickname;
			if(note_names != null && note_names.size()>0) {
				for(NoteName name : note_names) {
					if(name.getuid().equals(work.post_uid)) {
						do_nick = name.getnote_name();
						break;
					}
				}
			}
			holder.doname.setText(do_nick);
			holder.doname.setVisibility(View.VISIBLE);
		}
		
		holder.task_status2.setVisibility(View.GONE);
		// Finished and ignored rows are drawn the same way: grey text and the icon_task2 icon.
		if(finished) {
			holder.workcontent.setTextColor(0xFF999999);
			if(holder.secondcontent != null) {
				holder.secondcontent.setTextColor(0xFFC3C3C3);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}else if(ignored) {
			holder.workcontent.setTextColor(0xFF999999);
			if(holder.secondcontent != null) {
				holder.secondcontent.setTextColor(0xFFC3C3C3);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}else {
			holder.workcontent.setTextColor(0xFF222222);
			if(holder.secondcontent != null) {
				holder.secondcontent.setTextColor(0xFF222222);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}
		
		// 第二行内容
		boolean picexists = false;
		boolean voiceexists = false;
		// Attachment type 1 with a URL shows the loaded image, and type 2 shows a fixed voice
		// icon. The second line falls back to "[图片]" or "[声音]" only when second_line is empty.
		if(work.attachment_type == 1) {	// 事物附件类型 1 附件、2 语音
			String s = work.attachment_url;
			if(!isNull(s)) {
				picexists = true;
				loadimg(s , holder.workimg , options);
			}
		}else if(work.attachment_type == 2){	// 语音附件
			voiceexists = true;
			holder.workimg.setImageResource(R.drawable.voice_list_img);
		}
		if(picexists || voiceexists) {
			holder.workimg.setVisibility(View.VISIBLE);
		}else {
			holder.workimg.setVisibility(View.GONE);
		}
		if(holder.secondcontent != null ) {
			if(!isNull(work.second_line)) {
				holder.secondcontent.setText(work.second_line);
			}else if(picexists) {
				holder.secondcontent.setText("[图片]");
			}else if(voiceexists) {
				holder.secondcontent.setText("[声音]");
			}else {
				holder.secondcontent.setText("");
			}
		}
		
		
		
		
		// msg
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		
		String repeat_name = work.repeat_name;
		// Repeat and remind times are compared with nowtime as plain strings, which orders them
		// correctly only when both use the same zero-padded format. Values that are empty or start
		// with "0" count as unset.
		if(isNull(repeat_name) || "不重复".equals(repeat_name)) {
			holder.repeatimg.setVisibility(View.GONE);
		}else {
			String repeat_end_time = work.repeat_end_time;
			if(isNull(nowtime)) {
				nowtime = BaseUtil.getnowdaytimestr();
			}
			// An unset end shows the normal repeat icon; an end already before nowtime shows the
			// repeat_list_yu icon.
			if(isNull(repeat_end_time) || repeat_end_time.startsWith("0")) {
				holder.repeatimg.setVisibility(View.VISIBLE);
				holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
			}else {
				if(nowtime.compareTo(repeat_end_time) > 0) {
					holder.repeatimg.setVisibility(View.VISIBLE);
					holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
				}else {
					holder.repeatimg.setVisibility(View.VISIBLE);
					holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
				}
			}
		}
		
		String remind_time = work.remind_time;
		boolean alarm_status = false;
		// Multi-person rows never show an alarm. Otherwise a remind time that has passed shows
		// alarm_list_yu only when the preference "alarm_status_<id>" holds 1.
		if(!ismuti) {
			if(isNull(remind_time) || remind_time.startsWith("0")) {
			}else {
				if(isNull(nowtime)) {
					nowtime = BaseUtil.getnowdaytimestr();
				}
				if(nowtime.compareTo(remind_time) > 0) {
					
					String sharedpref_key = "alarm_status_"+work.id;
					int saved = Prefs.getInt(mContext, sharedpref_key);
					alarm_status = saved == 1;
				}
			}
		}
		if(alarm_status) {
			holder.alarmimg.setVisibility(View.VISIBLE);
			holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);
		}else {
			// A remind time that is set but not flagged in preferences still shows the plain alarm
			// icon.
			if(isNull(remind_time) || remind_time.startsWith("0") || ismuti) {
				holder.alarmimg.setVisibility(View.GONE);
			}else {
				holder.alarmimg.setVisibility(View.VISIBLE);
				holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
			}
		}
		
		holder.unread_msg_img.setVisibility(View.GONE);
		// The status label covers only single works: 8, 9, 7 and 3 have fixed labels. Any other
		// status is marked "逾期" once nowtime reaches or passes end_time.
		if(!ismuti) {
			String task_status = work.task_status;
			if("8".equals(task_status)) {		// 8	 待验收
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待验收");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("9".equals(task_status)) {		// 9	 完成
				holder.task_status2.setTextColor(0xFFC3C3C3);
				holder.task_status2.setText("已结束");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("7".equals(task_status)) {		// 7	 等待审核
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待审核");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("3".equals(task_status)) {		// 3	 忽略
				holder.task_status2.setTextColor(0xFFC3C3C3);
				holder.task_status2.setText("已忽略");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else {
				String end_time = work.end_time;
				if(!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time) >=0				) {		// 逾期
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else
					holder.task_status2.setVisibility(View.GONE);
			}
		}
		
		// Multi rows open the sub-work list and carry the list as their tag; single rows carry
		// their own WorkList for itemclicklistener.
		if(ismuti) {
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
		}else {
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setTag(R.id.TAG, work);
		}
	}
	
	/**
	 * Reads the sub-work list that setData_Do or setData_Cc placed under R.id.TAG and sends it to
	 * MultiworkListActivity as the "worklist" extra.
	 */
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ArrayList<WorkList> subworks = (ArrayList<WorkList>) arg0.getTag(R.id.TAG);
			
			Intent intent = new Intent(mContext , MultiworkListActivity.class);
			intent.putExtra("worklist", subworks);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Opens the task detail screen with both the server id and local_create_time, so works that
	 * have no server id yet can still be found.
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			WorkList work = (WorkList)arg0.getTag(R.id.TAG);
			Intent intent = new Intent(mContext , TaskInfoActivity.class);
			intent.putExtra("work_id", work.id);
			intent.putExtra("work_creattime", work.local_create_time);
			mContext.startActivity(intent);
			
		}
	};
	
	/**
	 * Binds a row where the current user is not the assignee. The date header, divider, failure
	 * icon and multi-task lookup follow the same rules as setData_Do.
	 */
	private void setData_Cc(ViewHolder1 holder, int position) {
		WorkList work = findworkbyposition(position);
		
		if(work == null)
			return;
		
		boolean isfirst = false;
		if(position == 0) {
			isfirst = true;
		}else {
			WorkList worklist_pre = findworkbyposition(position-1);
			if(worklist_pre == null) {
				isfirst = true;
			}else if(!BaseUtil.equal_str(work.sort_time, worklist_pre.sort_time, 10)){
				isfirst = true;
			}
		}
		if(isfirst) {
			String dstr = work.sort_time;
			if(BaseUtil.equal_str(dstr, todaystr, 10)) {
				dstr = "今日 " + BaseUtil.TransWeek(dstr.substring(0,10));
				holder.datetxt.setTextColor(0xFF1CB49D);
			}else {
				dstr = BaseUtil.TransMothAndDay(dstr);
				holder.datetxt.setTextColor(0xFFA3A3A3);
			}
			holder.datetxt.setText(dstr);
			holder.datetxt.setVisibility(View.VISIBLE);
		}else {
			holder.datetxt.setVisibility(View.GONE);
		}
		
		WorkList next = findworkbyposition(position+1);
		
		if(next != null && BaseUtil.equal_str(work.sort_time, next.sort_time, 10)) {
			holder.work_devide.setVisibility(View.VISIBLE);
		}else {
			holder.work_devide.setVisibility(View.GONE);
		}
		
		if("fail".equals(work.sendsuccess)) {
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			holder.failimg.setTag(work);
		}else {
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}
		
		boolean finished = false;
		 boolean ignored = false;
		// 用户标记为忽略
		boolean ignore_marked = false;
		
		// 第二行内容
		boolean picexists = false;
		boolean voiceexists = false;
		// The attachment flags are worked out first because the ignore mark further down may clear
		// them.
		if(work.attachment_type == 1) {	// 事物附件类型 1 附件、2 语音
			String s = work.attachment_url;
			if(!isNull(s)) {
				picexists = true;
			}
		}else if(work.attachment_type == 2){	// 语音附件
			voiceexists = true;
		}
		
		boolean ismuti = false;
		int multi_task_id = work.multi_task_id;
		if(work.id > 0) {
			if(multi_works_map != null && multi_works_map.indexOfKey(multi_task_id) >=0)
				ismuti = true;
		}else {
			if(multi_sending_works_map != null && multi_sending_works_map.indexOfKey(work.local_create_time) >=0)
				ismuti = true;
		}
		if(ismuti) {
			holder.multiimg.setVisibility(View.VISIBLE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			
			ArrayList<WorkList> sub_multi_works ;
			if(work.id >0) {
				sub_multi_works = multi_works_map.get(multi_task_id);
			}else {
				 sub_multi_works = multi_sending_works_map.get(work.local_create_time);
			}
			
			int sendnum = sub_multi_works.size();
			int accept_num = 0, readnum=0, ignorenum=0;
			for(WorkList sub_work : sub_multi_works) {
				String sub_task_status = sub_work.task_status;
				if(sub_task_status.equals("1")) {
					readnum++;
				}else if(sub_task_status.equals("9")) {		// 已结束
					readnum++;
					accept_num++;
				}else if(sub_task_status.equals("3")) {		// 已忽略
					ignorenum++;
				}
			}
			// For cc rows, finished needs every sub-work accepted; ignored sub-works do not count
			// toward it. Three sub-works with two "9" and one "3" are therefore neither finished
			// nor ignored.
			ignored = ignorenum == sendnum;
			finished = accept_num == sendnum;
			
			
			holder.work_lay.setTag(R.id.TAG, sub_multi_works);
			
		}else {
			holder.multiimg.setVisibility(View.GONE);
			holder.multi_acceptnum.setVisibility(View.GONE);
			
			if("9".equals(work.task_status)) {	// 完成
				finished = true;
			}else if("3".equals(work.task_status)) {	// 忽略
				ignored = true;
			}
		}
		// Work the current user posted shows its recipients on the first line and its content on
		// the second. Received cc work shows the content first and the poster's name.
		if(work.post_uid.equals(myuid)) {		// 我发出 
			if(ismuti) {
				
				ArrayList<WorkList> sub_multi_works ;
				if(work.id >0) {
					sub_multi_works = multi_works_map.get(multi_task_id);
				}else {
					 sub_multi_works = multi_sending_works_map.get(work.local_create_time);
				}
				
				// Only the first sub-work's nickname is named, followed by "等"; this assumes the
				// list is non-empty.
				String name = sub_multi_works.get(0).do_nickname+"等";	
				
				holder.workcontent.setText("安排给" + name);
				holder.work_lay.setTag(R.id.TAG, sub_multi_works);
			}else {
				String do_nick = work.do_nickname;
				if(note_names != null && note_names.size()>0) {
					for(NoteName name : note_names) {
						if(name.getuid().equals(work.do_uid)) {
							do_nick = name.getnote_name();
							break;
						}
					}
				}
				holder.workcontent.setText("安排给" + do_nick);
			}
			
			// Three-line holders show the first line of the content under "安排给…".
			if(holder.secondcontent != null) {
				int indexN = work.content.indexOf("\n");
				int len = work.content.length();
				String content = work.content;
				if(indexN > 0 && indexN < len-1) {
					content = content.substring(0, indexN);
				}
				holder.secondcontent.setText(content);
			}
			
			holder.doname.setVisibility(View.GONE);
				
		}else {		// 我收到 抄送消息
			int indexN = work.content.indexOf("\n");
			int len = work.content.length();
			String content = work.content;
			if(indexN > 0 && indexN < len-1) {
				content = content.substring(0, indexN);
			}
			holder.workcontent.setText(content);
			
			if(holder.secondcontent != null ) {
				if(!isNull(work.second_line)) {
					holder.secondcontent.setText(work.second_line);
				}else if(picexists) {
					holder.secondcontent.setText("[图片]");
				}else if(voiceexists) {
					holder.secondcontent.setText("[声音]");
				}else {
					holder.secondcontent.setText("");
				}
			}
			if(!"0".equals(work.period_summary_val)) {
				
			}
			String post_nick = work.post_nickname;
			if(note_names != null && note_names.size()>0) {
				for(NoteName name : note_names) {
					if(name.getuid().equals(work.post_uid)) {
						post_nick = name.getnote_name();
						break;
					}
				}
			}
			holder.doname.setText(post_nick);
			holder.doname.setVisibility(View.VISIBLE);
			
			// Received work the user marked as ignored shows the ignore icon, hides the status
			// label and suppresses the attachment thumbnail.
			if("1".equals(work.is_ignore)) {		// 忽略
				picexists = false;
				voiceexists = false;
				ignore_marked = true;
			}
		}
		
		if(finished) {
			holder.workcontent.setTextColor(0xFF999999);
			if(holder.secondcontent != null) {
				holder.secondcontent.setTextColor(0xFFC3C3C3);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}else if(ignored) {
			holder.workcontent.setTextColor(0xFF999999);
			if(holder.secondcontent != null) {
				holder.secondcontent.setTextColor(0xFFC3C3C3);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task2);
		}else {
			holder.workcontent.setTextColor(0xFF222222);
			if(holder.secondcontent != null) {
				holder.secondcontent.setTextColor(0xFF222222);
			}
			holder.icon_type.setImageResource(R.drawable.icon_task);
		}
		
		
		// Cc rows never show alarm or repeat icons.
		holder.alarmimg.setVisibility(View.GONE);
		holder.repeatimg.setVisibility(View.GONE);
		
		if(ismuti) {
			holder.task_status2.setVisibility(View.GONE);
		}else {
			String task_status = work.task_status;
			// Same labels as assigned rows, plus "2" for "待接受" and a lighter grey for finished and
			// ignored. Multi rows show no label.
			if("9".equals(task_status)) {		// 9	 完成
				holder.task_status2.setTextColor(0xFFBBBBBB);
				holder.task_status2.setText("已结束");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("8".equals(task_status)) {		// 8	 待验收
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待验收");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("7".equals(task_status)) {		// 7	 等待审核
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("等待审核");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("3".equals(task_status)) {		// 3	 忽略
				holder.task_status2.setTextColor(0xFFBBBBBB);
				holder.task_status2.setText("已忽略");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else if("2".equals(task_status)) {		// 2	 待接受    
				holder.task_status2.setTextColor(0xFFFF6B6B);
				holder.task_status2.setText("待接受");
				holder.task_status2.setVisibility(View.VISIBLE);
			}else {
				String end_time = work.end_time;
				if(!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time) >=0				) {		// 逾期
					holder.task_status2.setTextColor(0xFFFF6B6B);
					holder.task_status2.setText("逾期");
					holder.task_status2.setVisibility(View.VISIBLE);
				}else
				holder.task_status2.setVisibility(View.GONE);
			}
		}
		
		// Applied after the status label so that an ignore mark overrides any label set just
		// above.
		if(ignore_marked) {
			holder.work_ignore.setVisibility(View.VISIBLE);
			picexists = false;
			voiceexists = false;
			holder.task_status2.setVisibility(View.GONE);
		}else {
			holder.work_ignore.setVisibility(View.GONE);
		}
		
		// The thumbnail is loaded only here, after ignore_marked may have cleared picexists.
		if(picexists) {
			loadimg(work.attachment_url , holder.workimg, options);
			holder.workimg.setVisibility(View.VISIBLE);
		}else if(voiceexists) {
			holder.workimg.setImageResource(R.drawable.voice_list_img);		// 语音图标
			holder.workimg.setVisibility(View.VISIBLE);
		}else {
			holder.workimg.setVisibility(View.GONE);
		}
		
		
		String create_time = work.create_time;
		String timestr = create_time.substring(5,11).replace('-', '.')+create_time.substring(11, 16);
		holder.time.setText(timestr);
		
		if("7".equals(work.category)) {
			holder.unread_msg_img.setVisibility(View.GONE);
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
		}else {
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);
			holder.unread_msg_img.setVisibility(View.GONE);
		}
		
		if(ismuti) {
			holder.work_lay.setOnClickListener(itemclicklistener_multi);
		}else {
			holder.work_lay.setOnClickListener(itemclicklistener);
			holder.work_lay.setTag(R.id.TAG, work);
		}
		
		
	}
	
	
/**
 * Binds an empty-day slot. These slots always hold a String date, since days with work get
 * ViewHolder1 rows.
 */
private void setData_Future(ViewHolder_Future holder , int position) {
		
	// Future positions are offset by msize to index futureinfos.
	Object obj = futureinfos.get(position - msize);
	if(obj instanceof String) {
	
		String dstr = (String) obj;
		holder.daytxt.setText(BaseUtil.TransMothAndDay(dstr));
		// On the first of a month the slot also shows a "year年month月" header, with the month's
		// leading zero dropped. For a date of the form yyyy-MM-dd, month 03 shows as "3月".
		if("01".equals(dstr.substring(8, 10))) {
			String year = dstr.substring(0, 4);
			String month = dstr.substring(5, 7);
			if(month.startsWith("0"))
				month = month.substring(1);
			holder.monthtxt.setText(year+"年" + month + "月");
			holder.monthtxt.setVisibility(View.VISIBLE);
		}else
			holder.monthtxt.setVisibility(View.GONE);
		
		// The date string is the tag, so the shared listener can tell which day was tapped.
		if(futureworklisener != null) {
			holder.day_lay.setOnClickListener(futureworklisener);
			holder.day_lay.setTag(dstr);
		}
	}
}
	
	/**
	 * Holds the views of both work layouts. Views absent from the inflated layout, such as
	 * secondcontent in the two-line one, are null because findViewById returns null for an id it
	 * cannot find.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		
		TextView datetxt;
		
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		
		ImageView workimg;
		ImageView work_ignore;
		TextView workcontent;
		TextView secondcontent;
		TextView time;
		ImageView alarmimg;
		ImageView repeatimg;
		TextView doname;
		ImageView multiimg;
		TextView multi_acceptnum;
		ImageView failimg;
		TextView task_status2;
		ImageView work_devide;
		
	public View work_lay;
		
		public ViewHolder1(View itemView) {
			super(itemView);
			
			icon_type = (ImageView) itemView.findViewById(R.id.icon_type);
			
			msg_bg = itemView.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) itemView.findViewById(R.id.unread_msg_number);
			unread_msg_img = (ImageView) itemView.findViewById(R.id.unread_msg_img);
			
			workimg = (ImageView) itemView.findViewById(R.id.workimg);
			work_ignore = (ImageView) itemView.findViewById(R.id.work_ignore);
			workcontent = (TextView) itemView.findViewById(R.id.workcontent);
			secondcontent = (TextView) itemView.findViewById(R.id.secondcontent);
			
			time = (TextView) itemView.findViewById(R.id.time);
			alarmimg = (ImageView) itemView.findViewById(R.id.alarmimg);
			repeatimg = (ImageView) itemView.findViewById(R.id.repeatimg);
			doname = (TextView) itemView.findViewById(R.id.doname);
			multiimg = (ImageView) itemView.findViewById(R.id.multiimg);
			multi_acceptnum = (TextView) itemView.findViewById(R.id.multi_acceptnum);
			failimg = (ImageView) itemView.findViewById(R.id.failimg);
			task_status2 = (TextView) itemView.findViewById(R.id.task_status2);
			
			datetxt = (TextView) itemView.findViewById(R.id.datetxt);
			work_devide = (ImageView) itemView.findViewById(R.id.work_devide);
			
			work_lay = itemView.findViewById(R.id.work_lay);
		}
	}
	
	
	/**
	 * Holds the views of an empty-day slot.
	 */
	class ViewHolder_Future extends RecyclerView.ViewHolder {
		TextView monthtxt;
		TextView daytxt;
		View day_lay;

		public ViewHolder_Future(View itemView) {
			super(itemView);
			monthtxt = (TextView) itemView.findViewById(R.id.monthtxt);
			daytxt = (TextView) itemView.findViewById(R.id.daytxt);
			day_lay = itemView.findViewById(R.id.day_lay);
		}
	}
	
	/**
	 * Returns the WorkList at an adapter position, or null for an empty-day string or a position
	 * past either list. Neighbour lookups rely on this null instead of bounds checks.
	 */
	private WorkList findworkbyposition(int position) {
		WorkList ret = null;
		if(position >= msize) {
			int index = position - msize;
			
			// The size check lets callers ask for position+1 past the last row without an
			// exception.
			Object obj = index < futureinfos.size() ? futureinfos.get(index) : null;
			if(obj instanceof WorkList ) {
				ret = (WorkList) obj;
			}
		}else {		// < msize
			// ret is always null at this point; the size check guards against a list that shrank
			// after msize was computed.
			if(ret == null && position < allworkinfos.size()) {
				ret = allworkinfos.get(position);
			}
		}
		
		return ret;
	}
	
	
	private void loadimg(String s , ImageView iv, DisplayImageOptions options2) {
		if(!isNull(s)) {
			boolean is = isUploadedOssFile(s);
			if(!is && !s.startsWith("file") && !s.startsWith("http:"))
				s = "file://"+s;
		}
		ImageLoader.getInstance().displayImage(s, iv, options2, null);
	}
	
	/**
	 * Treats null and the empty string alike; whitespace-only strings count as present.
	 */
	protected boolean isNull(String s) {
		if(s == null || "".equals(s))
			return true;
		return false;
	}
	protected boolean isUploadedOssFile(String path) {
		if(path.length() < 5 || path.startsWith("/") || path.startsWith("file:") || path.startsWith("http:")) {
			return false;
		}
		return true;
	}
}
