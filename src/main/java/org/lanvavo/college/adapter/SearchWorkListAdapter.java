/*
 * Binds a mixed list of WorkList entries to list rows, choosing a layout and a fill routine for
 * each entry from its category string and from whether the current user is the doer or the poster.
 * getItemViewType picks one of three layouts, and get inflates it once and caches its child views
 * in a holder on the row's tag. getView then sends the entry to a single setData method, which
 * rewrites every child view the row may have carried over from earlier use. Two caller-supplied
 * maps group the members of multi-person tasks, and an optional note-name list replaces nicknames
 * whose uid matches. Each row stores its entry or group on the clickable layout's tag, where a
 * matching click listener reads it back to open a detail screen.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.FrameAdapter;
import xtom.frame.util.Prefs;

/**
 * Row data lives in workinfos and is indexed by position minus First_item_index. The constructor
 * sets that offset to 0 and nothing in this class changes it, so setData_Do and setData_Cc, which
 * index by the raw position, reach the same entry as the other setData methods.
 */
public class SearchWorkListAdapter extends FrameAdapter {
	/**
	 * Built once in the constructor and passed to every loadimg call: disk caching is on, memory
	 * caching is off, and images are drawn through RoundCenterDisplayer(10).
	 */
	private DisplayImageOptions options;
	// 列表首项的序号偏移
	private int First_item_index = 0;

	/**
	 * The three view-type values must stay 0, 1 and 2 to match getViewTypeCount returning 3. The
	 * list only hands back a recycled row of the same type, and that keeps the holder cast in each
	 * setData method matching the inflated layout.
	 */
	private final static int VIEWTYPE_WORK_TWO = 0;
	private final static int VIEWTYPE_WORK_THREE = 1;
	private final static int VIEWTYPE_OKR = 2;
	private List<WorkList> workinfos; // 显示的数据
	/**
	 * Groups the members of multi-person tasks that have a positive id, keyed by multi_task_id. It
	 * may be null; lookups then find no group and the row is drawn as a single task.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Groups entries whose id is not positive, keyed by their local_create_time. It is consulted
	 * instead of multi_works_map for those rows, and it may also be null.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;

	/**
	 * Uid of the current user. It is compared with do_uid and post_uid to choose both the layout
	 * type and the doer-versus-copy rendering.
	 */
	private String myuid;
	/**
	 * Created lazily the first time a deadline has to be parsed in setData_Do or setData_Cc, then
	 * reused for every later row.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Captured once in the constructor. The deadline, repeat and alarm checks compare against this
	 * value, so they measure against the adapter's creation time. The repeat and alarm checks
	 * refill it only if it is empty.
	 */
	private String nowtime;

	/**
	 * Optional uid-to-note-name list. When it is null or empty, nicknames are shown unchanged;
	 * otherwise each lookup stops at the first entry whose uid matches.
	 */
	private ArrayList<NoteName> note_names;

	public SearchWorkListAdapter(Context context, List<WorkList> workinfos,
			SparseArray<ArrayList<WorkList>> multi_works_map,
			LongSparseArray<ArrayList<WorkList>> multi_sending_works_map,
			String uid) {
		// All three collections are kept by reference, so later changes the caller makes to them
		// appear the next time rows are bound.
		super(context);
		this.workinfos = workinfos;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;
		First_item_index = 0;
		myuid = uid;
		// Both time snapshots are taken when the adapter is built: nowtime here, and todaystr in
		// its field initializer, which runs before this constructor body.
		nowtime = BaseUtil.getnowdaytimestr();
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
	}

	public void setnote_names(ArrayList<NoteName> notenames) {
		// Kept by reference and read during binding, so only rows bound after this call use the
		// new names.
		note_names = notenames;
	}

	/**
	 * 给表中数据赋值
	 */
	public void setListData(ArrayList<WorkList> datalist,
			SparseArray<ArrayList<WorkList>> multi_works_map,
			LongSparseArray<ArrayList<WorkList>> multi_sending_works_map) {
		// Only swaps the three references. No redraw is triggered here, so rows already on screen
		// keep their old content until the list binds them again.
		workinfos = datalist;
		this.multi_works_map = multi_works_map;
		this.multi_sending_works_map = multi_sending_works_map;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0, 1, 2) and the
		// number of cases in get.
		return 3;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so an adapter built with null data draws nothing until
		// setListData supplies a list.
		if (workinfos == null) {
			return 0;
		}
		return workinfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows never go through getItem or getItemId. Each setData method reads workinfos
		// directly, and the click listeners read the entry back from the row's tag.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 selects the two-line layout, 1 the three-line layout and 2 the OKR layout.
		// Category "11" gives 2. "6" and "7" give 0 when the user is the doer and 1 otherwise.
		// "8", "9" and "12" always give 0. Every other category falls through to the task rules
		// below.
		int type = 0;
		WorkList all_tag = workinfos.get(position);
			if(all_tag.category.equals("6")){
				String do_uid = all_tag.do_uid;
				boolean isdo = myuid.equals(do_uid);
				if (isdo) {
					type = 0;
				} else {
					type = 1;
				}
			}else if (all_tag.category.equals("7")) {
				String do_uid = all_tag.do_uid;
				boolean isdo = myuid.equals(do_uid);
				if (isdo) {
					type = 0;
				} else {
					type = 1;
				}
			} else if (all_tag.category.equals("8")) {
				type = 0;
			} else if (all_tag.category.equals("12")) {
				type = 0;
			}else if (all_tag.category.equals("11")) {
				type = 2;
			}
			else if (all_tag.category.equals("9")) {
				type = 0;
			} else {
				// Task rules for the doer: with no second line, a row gets three lines only when
				// it has an attachment of type 1 or 2 with a URL and the content, stripped of its
				// img and audio tags, is still non-empty. With a second line, only the stripped
				// content must be non-empty.
				String do_uid = all_tag.do_uid;
				boolean isdo = myuid.equals(do_uid);
				boolean def;
				if (isdo) {
					def = isNull(all_tag.second_line);
					if (def) {
						// 没有第二行文字时，须有图片或视频附件且去掉图片和音频后的内容不为空，才显示三行
						if((all_tag.attachment_type==1||all_tag.attachment_type==2) && !isNull(all_tag.attachment_url)){
							String content = all_tag.content;
							// The lazy ".*?" stops each match at the first closing "/>" or
							// "</audio>". For example, content "<img src='a'/>hi" becomes "hi",
							// which is not empty, so the row is three-line. Content made only of
							// tags strips to empty, and the row stays two-line.
							content = content.replaceAll("<img src.*?/>", "");
							content = content.replaceAll("<audio src.*?</audio>", "");
							def = isNull(content);
							if (!def) {
								type = 1;
							}
						}
					} else {
						String content = all_tag.content;
						content = content.replaceAll("<img src.*?/>", "");
						content = content.replaceAll("<audio src.*?</audio>", "");
						def = isNull(content);
						if (!def) {
							type = 1;
						}
					}
				} else {// 显示抄送
					// Copy view: a task the user posted always gets three lines. A task from
					// someone else gets three lines when it has a second line, or when it has no
					// second line but has an image attachment (type 1) with a URL.
					if(all_tag.post_uid.equals(myuid)){//自己发给自己的
						type  = 1;
					}else{
						//别人发给自己
						def = isNull(all_tag.second_line);
						if (def) {
							if(all_tag.attachment_type==1){
								if (!isNull(all_tag.attachment_url)) {
									type = 1;
								}
							}
						} else {
							type = 1;
						}
						
					}
					
				}

			}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed before inflating so that a freshly created row uses the same layout
		// that getItemViewType reports to the list for this position.
		int type = getItemViewType(position);
		View view;
		// A non-null convertView is a recycled row of the same view type, so its holder fits.
		// Every setData method therefore resets each child view it uses rather than relying on the
		// layout's defaults.
		if (convertView == null) {
			view = get(type);
		} else {
			view = convertView;
		}
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);
		// Dispatch order: "6" approval, "7" report, "12" vote, "9" notice, "8" note, "11" OKR, and
		// anything else as a task. The constant is placed first in each equals call, so a null
		// category is drawn as a task.
		if("6".equals(listitem.category)){
			setDataApprove(view, position, type);
		}else if("7".equals(listitem.category)){
			setDataReport(view, position, type);
		}else if("12".equals(listitem.category)){
			setDataVote(view, position, type);
		}else if("9".equals(listitem.category)){
			setDataGg(view, position, type);
		}else if("8".equals(listitem.category)){
			setDataNote(view, position);
		}else if("11".equals(listitem.category)){
			setDataOKR(view, position);
		}else {
			setDataWork(view, position, type);
		}
		return view;
	}
	
	/**
	 * 设置审批的数据
	 * */
	private void setDataApprove(View view,int position,int type){
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);
		
		// These views belong to other row kinds and may still be visible on a recycled row, so
		// they are hidden before anything else is set.
		mHolder.msg_bg.setVisibility(View.GONE);//未读消息
		mHolder.unread_msg_number.setVisibility(View.GONE);
		mHolder.wran_txt.setVisibility(View.GONE);//截至日期
		mHolder.workimg.setVisibility(View.GONE);
		String workcontent = "";
		// Type 0 means the user is the doer: the line reads "poster name：summary". Type 1 uses the
		// three-line layout. When the user posted the approval, the first line names the doer and
		// the second line holds the summary; otherwise the first line names ccname and the second
		// reads "poster：summary".
		if(type==0){
			String work_doname = listitem.post_nickname;
			// A note name replaces the nickname only when its uid equals post_uid exactly. Here
			// that is the poster, while the branch below matches against the doer.
			if(note_names!=null&&note_names.size()>0){
				for(NoteName tempNote : note_names){
					if(tempNote.getuid().equals(listitem.post_uid)){
						work_doname = tempNote.getnote_name();
						break;
					}
				}
			}
			workcontent = work_doname + "：" + listitem.period_summary_name;
			mHolder.workcontent.setText(workcontent);
		}else{
			String work_doname = listitem.do_nickname;
			if(note_names!=null&&note_names.size()>0){
				for(NoteName tempNote : note_names){
					if(tempNote.getuid().equals(listitem.do_uid)){
						work_doname = tempNote.getnote_name();
						break;
					}
				}
			}
			
			if(myuid.equals(listitem.post_uid)){
				//自己需要审批
				int niver_num = listitem.multi_do_user_num;
				String append = "";
				workcontent = "需要" + work_doname + append+ "审批";
				mHolder.workcontent.setText(workcontent);
				String secondcont = listitem.period_summary_name;
				mHolder.secondcontent.setText(secondcont);				
			}else{
				workcontent = "由"+listitem.ccname+"抄送";
				mHolder.workcontent.setText(workcontent);
				String secondcont = listitem.post_nickname + "："+listitem.period_summary_name;
				mHolder.secondcontent.setText(secondcont);	
			}
			
		}
		// Statuses "-1" and "0" keep the icon_approve icon and the darker text colors. Every other
		// status switches to icon_approve2 and lighter colors. Statuses "1", "2", "3"/"5" and "4"
		// each set their own label text.
		String work_status = listitem.task_status;
		if("-1".equals(work_status)){
			mHolder.task_status2.setText("未审批");
			mHolder.task_status2.setTextColor(0xFFFF6767);
			mHolder.icon_type.setImageResource(R.drawable.icon_approve);
			mHolder.workcontent.setTextColor(0xFF222222);
			if (mHolder.secondcontent!=null) {
				mHolder.secondcontent.setTextColor(0xFF8A8A8A);
			}
			mHolder.time.setTextColor(0xFFc3c3c3);
		}else if("0".equals(work_status)){
			mHolder.task_status2.setText("等待审批");
			mHolder.task_status2.setTextColor(0xFFc3c3c3);
			mHolder.icon_type.setImageResource(R.drawable.icon_approve);
			mHolder.workcontent.setTextColor(0xFF222222);
			if (mHolder.secondcontent!=null) {
				mHolder.secondcontent.setTextColor(0xFF8A8A8A);
			}
			mHolder.time.setTextColor(0xFFc3c3c3);
		}else{
			if("1".equals(work_status)){
				mHolder.task_status2.setText("已批准");
				mHolder.task_status2.setTextColor(0xFFc3c3c3);
			}else if("2".equals(work_status)){
				mHolder.task_status2.setText("已驳回");
				mHolder.task_status2.setTextColor(0xFFc3c3c3);
			}else if("3".equals(work_status)||"5".equals(work_status)){
				mHolder.task_status2.setText("已撤销");
				mHolder.task_status2.setTextColor(0xFFc3c3c3);
			}else if("4".equals(work_status)){
				mHolder.task_status2.setText("已转呈");
				mHolder.task_status2.setTextColor(0xFFc3c3c3);
			}
			mHolder.icon_type.setImageResource(R.drawable.icon_approve2);
			mHolder.workcontent.setTextColor(0xFF999999);
			if (mHolder.secondcontent!=null) {
				mHolder.secondcontent.setTextColor(0xFFc3c3c3);
			}
			mHolder.time.setTextColor(0xFFc3c3c3);
		}
		mHolder.task_status2.setVisibility(View.VISIBLE);
		
		String createtime = listitem.create_time;
		// create_time is read as "yyyy-MM-dd HH:mm:ss". Characters 5 to 10 give "MM-dd ", which
		// becomes "MM.dd ", and characters 11 to 15 add "HH:mm", giving the 11-character "MM.dd
		// HH:mm". A string shorter than 16 characters throws StringIndexOutOfBoundsException.
		String logtime = createtime.substring(5, 11).replace('-', '.') + createtime.substring(11, 16);
		// todaystr is fixed when the adapter is constructed. When BaseUtil.equal_str reports a
		// match over 10 characters, the last five characters of logtime give "HH:mm"; otherwise
		// the first five give "MM.dd".
		boolean is_today = BaseUtil.equal_str(createtime, todaystr, 10);
		if (is_today) {//编辑当天，仅显示时和分
			mHolder.time.setText(logtime.substring((logtime.length() - 5), logtime.length()));
		} else {//编辑其它日期，仅显示日期，
			mHolder.time.setText(logtime.substring(0, 5));
		}
		// Strike-through is a flag on the TextView's shared Paint and survives recycling.
		// setData_Do and setData_Cc turn it on for finished tasks, so it has to be cleared here.
		mHolder.workcontent.getPaint().setStrikeThruText(false);
		if (mHolder.secondcontent!=null) {
			mHolder.secondcontent.getPaint().setStrikeThruText(false);
		}
		mHolder.unread_msg_img.setVisibility(View.GONE);
		mHolder.alarmimg.setVisibility(View.GONE);
		mHolder.repeatimg.setVisibility(View.GONE);
		mHolder.doname.setVisibility(View.GONE);
		mHolder.multiimg.setVisibility(View.GONE);
		mHolder.multi_acceptnum.setVisibility(View.GONE);
		mHolder.datetxt.setVisibility(View.GONE);
		// Every row except the last gets a divider. With three rows, positions 0 and 1 show it
		// because they are below size − 1 = 2, and position 2 hides it.
		boolean isShowDevide = position < workinfos.size() - 1;
		if(isShowDevide){
			mHolder.work_devide.setVisibility(View.VISIBLE);
		}else{
			mHolder.work_devide.setVisibility(View.GONE);
		}
		
		mHolder.work_ignore.setVisibility(View.GONE);
		// approve_itemclicklistener reads the entry back from the R.id.TAG slot, so the listener
		// and the tag must be set together on the same view.
		mHolder.work_lay.setOnClickListener(approve_itemclicklistener);
		mHolder.work_lay.setTag(R.id.TAG, listitem);
	}
	
	/**
	 * 设置汇报的数据
	 * */
	private void setDataReport(View view,int position,int type){
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);
		
		mHolder.msg_bg.setVisibility(View.GONE);//未读消息
		mHolder.unread_msg_number.setVisibility(View.GONE);
		mHolder.wran_txt.setVisibility(View.GONE);//截至日期
		mHolder.workimg.setVisibility(View.GONE);
		String workcontent = "";
		if(type==0){
			String work_doname = listitem.post_nickname;
			if(note_names!=null&&note_names.size()>0){
				for(NoteName tempNote : note_names){
					if(tempNote.getuid().equals(listitem.post_uid)){
						work_doname = tempNote.getnote_name();
						break;
					}
				}
			}
			workcontent = work_doname + ":  " + listitem.period_summary_name;
			mHolder.workcontent.setText(workcontent);
		}else{
			String work_doname = listitem.do_nickname;
			if(note_names!=null&&note_names.size()>0){
				for(NoteName tempNote : note_names){
					if(tempNote.getuid().equals(listitem.do_uid)){
						work_doname = tempNote.getnote_name();
						break;
					}
				}
			}
			// The copy-sender's note name is matched against multi_task_id turned into a string.
			// report_itemclicklistener passes that same number as copy_from_uid.
			String ccname = listitem.ccname;
			if(note_names!=null&&note_names.size()>0){
				for(NoteName tempNote : note_names){
					if(tempNote.getuid().equals(String.valueOf(listitem.multi_task_id))){
						ccname = tempNote.getnote_name();
						break;
					}
				}
			}
			
			String postname = listitem.post_nickname;
			if(note_names!=null&&note_names.size()>0){
				for(NoteName tempNote : note_names){
					if(tempNote.getuid().equals(listitem.post_uid)){
						postname = tempNote.getnote_name();
						break;
					}
				}
			}
			// When the user posted the report, the first line reads "汇报给 doer" and the second line
			// holds the summary. Otherwise the first line names the copy sender, and the second
			// reads "poster：summary" using the resolved poster name.
			if(myuid.equals(listitem.post_uid)){
				workcontent = "汇报给" + work_doname;
				mHolder.workcontent.setText(workcontent);
				String secondcont = listitem.period_summary_name;
				mHolder.secondcontent.setText(secondcont);				
			}else{
				workcontent = "由"+ccname+"抄送";
				mHolder.workcontent.setText(workcontent);
				String secondcont = postname        + "："+listitem.period_summary_name;
				mHolder.secondcontent.setText(secondcont);	
			}
	
			
		}
		String work_status = listitem.task_status;// -1:未阅,0:等待阅读,1:已阅,3:已撤销
		// Any status other than "-1" or "0" gets the icon_report2 icon and lighter colors, but
		// only "1" and "3" set their own label text.
		if (!work_status.equals("-1") && !work_status.equals("0")) {//已阅已撤销
			mHolder.icon_type.setImageResource(R.drawable.icon_report2);
			mHolder.workcontent.setTextColor(0xFF999999);
			if (mHolder.secondcontent != null) {
				mHolder.secondcontent.setTextColor(0xFFc3c3c3);
			}
			mHolder.time.setTextColor(0xFFc3c3c3);
			mHolder.task_status2.setTextColor(0xFFc3c3c3);
			if (work_status.equals("1")) {
				mHolder.task_status2.setText("已阅");
			} else if (work_status.equals("3")) {
				mHolder.task_status2.setText("已撤销");
			}
		} else {//未阅或等待阅读
			mHolder.icon_type.setImageResource(R.drawable.icon_report);
			mHolder.workcontent.setTextColor(0xFF222222);
			if (mHolder.secondcontent!=null) {
				mHolder.secondcontent.setTextColor(0xFF8A8A8A);
			}
			if (work_status.equals("-1")) {
				mHolder.time.setTextColor(0xFFcccccc);
				mHolder.task_status2.setTextColor(0xFFFC686A);
				mHolder.task_status2.setText("未阅");
			} else if (work_status.equals("0")) {
				mHolder.time.setTextColor(0xFFc3c3c3);
				mHolder.task_status2.setTextColor(0xFFc3c3c3);
				mHolder.task_status2.setText("等待阅读");
			}
		}
		mHolder.workcontent.getPaint().setStrikeThruText(false);
		if (mHolder.secondcontent!=null) {
			mHolder.secondcontent.getPaint().setStrikeThruText(false);
		}
		// The status label is shown when multi_task_id is 0. For any other id it is made
		// INVISIBLE, which keeps its space in the layout, rather than GONE.
		String multi_fid = String.valueOf(listitem.multi_task_id);
		if(multi_fid.equals("0")||multi_fid.equals("")){
			mHolder.task_status2.setVisibility(View.VISIBLE);
		}else{
			mHolder.task_status2.setVisibility(View.INVISIBLE);
		}

		String createtime = listitem.create_time;
		String logtime = createtime.substring(5, 11).replace('-', '.') + createtime.substring(11, 16);
		boolean is_today = BaseUtil.equal_str(createtime, todaystr, 10);
		if (is_today) {//编辑当天，仅显示时和分
			mHolder.time.setText(logtime.substring((logtime.length() - 5), logtime.length()));
		} else {//编辑其它日期，仅显示日期，
			mHolder.time.setText(logtime.substring(0, 5));
		}
		mHolder.unread_msg_img.setVisibility(View.GONE);
		mHolder.alarmimg.setVisibility(View.GONE);
		mHolder.repeatimg.setVisibility(View.GONE);
		mHolder.doname.setVisibility(View.GONE);
		mHolder.multiimg.setVisibility(View.GONE);
		mHolder.multi_acceptnum.setVisibility(View.GONE);
		mHolder.datetxt.setVisibility(View.GONE);
		boolean isShowDevide = position < workinfos.size() - 1;
		if(isShowDevide){
			mHolder.work_devide.setVisibility(View.VISIBLE);
		}else{
			mHolder.work_devide.setVisibility(View.GONE);
		}
		
		mHolder.work_ignore.setVisibility(View.GONE);
		mHolder.work_lay.setOnClickListener(report_itemclicklistener);
		mHolder.work_lay.setTag(R.id.TAG, listitem);
	}
	
	/**
	 * 设置投票的数据
	 * */
	private void setDataVote(View view,int position,int type){
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);
		
		mHolder.msg_bg.setVisibility(View.GONE);//未读消息
		mHolder.unread_msg_number.setVisibility(View.GONE);
		mHolder.wran_txt.setVisibility(View.GONE);//截至日期
		mHolder.workimg.setVisibility(View.GONE);
		// The poster's display name is resolved through note_names in the same first-match way as
		// the other row kinds.
		String work_doname = listitem.post_nickname;
		if(note_names!=null&&note_names.size()>0){
			for(NoteName tempNote : note_names){
				if(tempNote.getuid().equals(listitem.post_uid)){
					work_doname = tempNote.getnote_name();
					break;
				}
			}
		}
		mHolder.doname.setText(work_doname);
		String content = listitem.content;
		mHolder.workcontent.setText(content);
		
		String work_status = listitem.task_status;//0：未投票， 1：已投票，8：截止，9：完成
		// Status "0" uses the icon_vote_s icon and the highlighted label. Statuses "1", "8", "9"
		// and any unknown value all use icon_vote_n.
		if("0".equals(work_status)){//0：未投票
			mHolder.task_status2.setTextColor(0xFFFF6B6B);
			mHolder.task_status2.setText("待投票");
			mHolder.task_status2.setVisibility(View.VISIBLE);
			mHolder.icon_type.setImageResource(R.drawable.icon_vote_s);
		}else if("1".equals(work_status)){//1：已投票
			mHolder.task_status2.setTextColor(0xFFB5B5B5);
			mHolder.task_status2.setText("已投票");
			mHolder.task_status2.setVisibility(View.VISIBLE);
			mHolder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}else if("8".equals(work_status)){//8：截止
			mHolder.task_status2.setTextColor(0xFFB5B5B5);
			mHolder.task_status2.setText("已截止");
			mHolder.task_status2.setVisibility(View.VISIBLE);
			mHolder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}else if("9".equals(work_status)){//9：完成
			mHolder.task_status2.setTextColor(0xFFB5B5B5);
			mHolder.task_status2.setText("已完成");
			mHolder.task_status2.setVisibility(View.VISIBLE);
			mHolder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}else{
			mHolder.task_status2.setVisibility(View.GONE);
			mHolder.icon_type.setImageResource(R.drawable.icon_vote_n);
		}
		
		String createtime = listitem.create_time;
		// Votes always show the full "MM.dd HH:mm" form; they have no check against today.
		String logtime = createtime.substring(5, 11).replace('-', '.') + createtime.substring(11, 16);
		mHolder.time.setText(logtime);
		mHolder.unread_msg_img.setVisibility(View.GONE);
		mHolder.alarmimg.setVisibility(View.GONE);
		mHolder.repeatimg.setVisibility(View.GONE);
		mHolder.doname.setVisibility(View.GONE);
		mHolder.multiimg.setVisibility(View.GONE);
		mHolder.multi_acceptnum.setVisibility(View.GONE);
		mHolder.task_status2.setVisibility(View.GONE);
		mHolder.datetxt.setVisibility(View.GONE);
		boolean isShowDevide = position < workinfos.size() - 1;
		if(isShowDevide){
			mHolder.work_devide.setVisibility(View.VISIBLE);
		}else{
			mHolder.work_devide.setVisibility(View.GONE);
		}
		mHolder.work_ignore.setVisibility(View.GONE);
		mHolder.workcontent.getPaint().setStrikeThruText(false);
		mHolder.work_lay.setOnClickListener(vote_itemclicklistener);
		mHolder.work_lay.setTag(R.id.TAG, listitem);
	}
	
	/**
	 * 设置公告的数据
	 * */
	private void setDataGg(View view, int position, int type) {
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);

		mHolder.msg_bg.setVisibility(View.GONE);// 未读消息
		mHolder.unread_msg_number.setVisibility(View.GONE);
		mHolder.wran_txt.setVisibility(View.GONE);// 截至日期
		mHolder.workimg.setVisibility(View.GONE);
		String work_doname = listitem.post_nickname;
		if(note_names!=null&&note_names.size()>0){
			for(NoteName tempNote : note_names){
				if(tempNote.getuid().equals(listitem.post_uid)){
					work_doname = tempNote.getnote_name();
					break;
				}
			}
		}
		mHolder.doname.setText(work_doname);
		String content = listitem.content;
		mHolder.workcontent.setText(content);

		String work_status = listitem.task_status;// 0：未阅， 其它:已阅
		// Only the exact string "0" counts as unread. Any other value, including null, is treated
		// as read and gets the icon_gonggao_n icon and the lighter color.
		if ("0".equals(work_status)) {// 0：未阅
			mHolder.icon_type.setImageResource(R.drawable.icon_gonggao_s);
			mHolder.workcontent.setTextColor(0xFF585858);
			mHolder.task_status2.setText("未阅");
			mHolder.task_status2.setTextColor(0xFFFF6B6B);
		} else {// 已阅
			mHolder.icon_type.setImageResource(R.drawable.icon_gonggao_n);
			mHolder.workcontent.setTextColor(0xFF999999);
			mHolder.task_status2.setText("已阅");
			mHolder.task_status2.setTextColor(0xFFB0B0B0);
		}
		mHolder.task_status2.setVisibility(View.VISIBLE);

		String createtime = listitem.create_time;
		String logtime = createtime.substring(5, 11).replace('-', '.')
				+ createtime.substring(11, 16);
		mHolder.time.setText(logtime);
		mHolder.unread_msg_img.setVisibility(View.GONE);
		mHolder.alarmimg.setVisibility(View.GONE);
		mHolder.repeatimg.setVisibility(View.GONE);
		mHolder.doname.setVisibility(View.GONE);
		mHolder.multiimg.setVisibility(View.GONE);
		mHolder.multi_acceptnum.setVisibility(View.GONE);
		mHolder.datetxt.setVisibility(View.GONE);
		boolean isShowDevide = position < workinfos.size() - 1;
		if (isShowDevide) {
			mHolder.work_devide.setVisibility(View.VISIBLE);
		} else {
			mHolder.work_devide.setVisibility(View.GONE);
		}
		mHolder.work_ignore.setVisibility(View.GONE);
		mHolder.workcontent.getPaint().setStrikeThruText(false);
		mHolder.work_lay.setOnClickListener(gg_itemclicklistener);
		mHolder.work_lay.setTag(R.id.TAG, listitem);
	}

	// 查看okr
	private View.OnClickListener okr_itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the entry stored under R.id.TAG by setDataOKR and passes its numeric id as a
			// string extra, along with local_create_time.
			WorkList work = (WorkList) v.getTag(R.id.TAG);
			Intent i = new Intent(mContext, OKRInfoActivity.class);
			i.putExtra("okr_id", String.valueOf(work.id));
			i.putExtra("work_creattime", work.local_create_time);
			mContext.startActivity(i);
		}
	};
	
	/**
	 * 设置okr的显示界面
	 * */
	private void setDataOKR(View view,int position){
		ViewHolder_OKR mHolder = (ViewHolder_OKR) view.getTag();
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);
		
		String content = listitem.content;
		// In the OKR holder, workcontent is bound to the view with id secondcontent; see
		// findView_OKR.
		mHolder.workcontent.setText(content);//okr的内容
		
		String work_status = listitem.task_status;
		if("9".equals(work_status)){//完成
			mHolder.icon_type.setImageResource(R.drawable.okr_finish_img);
			mHolder.workcontent.setTextColor(0xFF999999);
		}else{
			mHolder.icon_type.setImageResource(R.drawable.okr_img);
			mHolder.workcontent.setTextColor(0xFF585858);
		}
		
		String s_time = listitem.start_time;//OKR的开始时间
		String e_time = listitem.end_time;//OKR的结束时间
		// Characters 5 and 6 are the month digits, and 48 is the character code of '0'. For
		// example "07" gives 0×10 + 7 = 7. Both times must be at least 7 characters long.
		int s_month = (s_time.charAt(5)-48)*10+(s_time.charAt(6)-48);
		int e_month = (e_time.charAt(5)-48)*10+(e_time.charAt(6)-48);
		
		int num = 0;
		// num counts the months in the range, both ends included. From month 3 to month 5 it gives
		// 5 − 3 + 1 = 3. From month 11 to month 2 it wraps the year: 12 − 11 + 1 + 2 = 4. Equal
		// months give 1.
		if(e_month>=s_month){
			num = e_month-s_month+1;
		}else{
			num = 12-s_month+1+e_month;
		}
		// Six or more months are shown as a single range, "(start year年) s － (end year年) e",
		// instead of listing every month.
		if(num>=6){
			String time = "("+s_time.substring(0, 4)+"年) "+s_month+" － " +"("+e_time.substring(0, 4)+"年) "+e_month;
			mHolder.okrmonth.setText(time);
		}else{
			String time = "";
			// Worked trace for month 11 to month 2 (num 4): i=0 writes "(start year年) 11"; i=1
			// appends 12; i=2 finds s_month 13 and appends "(end year年) 1"; i=3 finds 14, wraps it
			// to 2 and appends it. s_month increases after every step.
			for(int i=0;i<num;i++){
				if(i==0){
					time = "("+s_time.substring(0, 4)+"年) "+s_month;
				}else{
					// s_month reaching exactly 13 marks January of the end year, which is labelled
					// with the end year. Later values above 12 are reduced by 12 for display only.
					if(s_month==13){
						time = time + "　" + "("+e_time.substring(0, 4)+"年) "+1;
					}else{
						s_month = s_month>12?s_month-12:s_month;
						time = time + "　" + s_month;
					}
				}
				s_month++;
			}
			mHolder.okrmonth.setText(time);
		}
		
		String createtime = listitem.create_time;
		String logtime = createtime.substring(5, 11).replace('-', '.') + createtime.substring(11, 16);
		mHolder.time.setText(logtime);
		mHolder.datetxt.setVisibility(View.GONE);
		boolean isShowDevide = position < workinfos.size() - 1;
		if(isShowDevide){
			mHolder.work_devide.setVisibility(View.VISIBLE);
		}else{
			mHolder.work_devide.setVisibility(View.GONE);
		}
		mHolder.work_lay.setOnClickListener(okr_itemclicklistener);
		mHolder.work_lay.setTag(R.id.TAG, listitem);
	}
	
	/**
	 * A field initializer, so it runs at construction before the constructor body. Every approval
	 * and report row compares against this same day for as long as the adapter lives.
	 */
	private String todaystr = BaseUtil
			.TransTimeAndDate(Calendar.getInstance());

	private void setDataNote(View view, int position) {
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);

		mHolder.msg_bg.setVisibility(View.GONE);
		mHolder.unread_msg_number.setVisibility(View.GONE);
		mHolder.wran_txt.setVisibility(View.GONE);
		mHolder.datetxt.setVisibility(View.GONE);
		mHolder.workimg.setVisibility(View.GONE);

		String content = "";
		// Without a second line, the content is shown with each img tag replaced by "[图片]" and
		// each audio block replaced by "[声音]", then trimmed. For example, "<img src='a'/> hi"
		// becomes "[图片] hi". With a second line, that line is shown unchanged.
		boolean def = isNull(listitem.second_line);
		if (def) {
			content = listitem.content;
			content = content
					.replaceAll("(<img.*?/>)", "[图片]");
			content = content.replaceAll("(<audio.*?</audio>)", "[声音]");
			content = content.trim();
		} else {
			content = listitem.second_line;
		}
		mHolder.workcontent.setText(content);
		mHolder.icon_type
				.setImageResource(R.drawable.icon_note);

		// deal_time is reformatted to "MM.dd HH:mm" only when it has at least 16 characters; a
		// shorter value is shown as it is. A null or empty value skips setText entirely.
		String logtime = listitem.deal_time;
		if (!isNull(logtime)) {
			if (logtime.length() >= 16) {
				logtime = logtime.substring(5, 11).replace('-', '.')
						+ logtime.substring(11, 16);
			}
			mHolder.time.setText(logtime);
		}
		mHolder.unread_msg_img.setVisibility(View.GONE);
		mHolder.alarmimg.setVisibility(View.GONE);
		mHolder.repeatimg.setVisibility(View.GONE);
		mHolder.doname.setVisibility(View.GONE);
		mHolder.multiimg.setVisibility(View.GONE);
		mHolder.multi_acceptnum.setVisibility(View.GONE);
		mHolder.task_status2.setVisibility(View.GONE);
		mHolder.work_ignore.setVisibility(View.GONE);// 屏蔽
		String issuccess_send = listitem.sendsuccess;
		// Only the exact string "fail" shows the failure mark. In any other case the mark is
		// hidden and its tag cleared.
		if ("fail".equals(issuccess_send)) {
			mHolder.failimg.setVisibility(View.VISIBLE);
		} else {
			mHolder.failimg.setVisibility(View.GONE);
			mHolder.failimg.setTag(null);
		}
		boolean isShowDevide = position < workinfos.size() - 1;
		if (isShowDevide) {
			mHolder.work_devide.setVisibility(View.VISIBLE);
		} else {
			mHolder.work_devide.setVisibility(View.GONE);
		}
		mHolder.workcontent.getPaint().setStrikeThruText(false);
		mHolder.work_lay.setOnClickListener(note_itemclicklistener);
		// Note rows store the entry in the view's plain tag, not under R.id.TAG, and
		// note_itemclicklistener reads it with getTag(). The two calls must change together.
		mHolder.work_lay.setTag(listitem);
	}

	// 查看任务详情
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			// Reads the single entry stored under R.id.TAG and opens the task detail screen with
			// its id.
			WorkList work = (WorkList) mview.getTag(R.id.TAG);
			Intent i = new Intent(mContext, TaskInfoActivity.class);
			i.putExtra("work_id", work.id);
			mContext.startActivity(i);
		}
	};

	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			// Reads the subtask list that setData_Do or setData_Cc stored under R.id.TAG for a
			// multi-person row, and hands the whole list to the multi-task screen.
			ArrayList<WorkList> works = (ArrayList<WorkList>) mview
					.getTag(R.id.TAG);
			Intent i = new Intent(mContext, MultiworkListActivity.class);
			i.putExtra("worklist", works);
			mContext.startActivity(i);
		}
	};

	// 查看审批详情
	private View.OnClickListener approve_itemclicklistener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			WorkList work = (WorkList) mview
					.getTag(R.id.TAG);
			Intent i = new Intent(mContext, ApproveDetailNewActivity.class);
			i.putExtra("approve_id", work.id);
			// copy_from_uid is added only for a positive multi_task_id; the approval screen
			// receives no such extra otherwise.
			if (work.multi_task_id > 0) {
				i.putExtra("copy_from_uid", String.valueOf(work.multi_task_id));
			}
			i.putExtra("approve_status", work.task_status);
			mContext.startActivity(i);
		}
	};

	// 查看汇报详情
	private View.OnClickListener report_itemclicklistener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			WorkList work = (WorkList) mview
					.getTag(R.id.TAG);
			Intent i = new Intent(mContext, ReportInfoNewActivity.class);
			i.putExtra("report_id", work.id);
			// Same rule as for approvals: the copy sender is passed only when multi_task_id is
			// positive, together with the local creation time.
			if (work.multi_task_id > 0) {
				i.putExtra("copy_from_uid", String.valueOf(work.multi_task_id));
			}
			i.putExtra("work_creattime", work.local_create_time);
			mContext.startActivity(i);
		}
	};
	
	//查看投票详情
	private View.OnClickListener vote_itemclicklistener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			WorkList work = (WorkList) mview
					.getTag(R.id.TAG);
			Intent i = new Intent(mContext, TouPiaoActivity.class);
			// The vote id is sent as a string, while approvals, reports and notices send the id
			// without conversion.
			i.putExtra("vote_id", String.valueOf(work.id));
			i.putExtra("work_creattime", work.local_create_time);
			mContext.startActivity(i);
		}
	};
	
	//查看公告详情
	private View.OnClickListener gg_itemclicklistener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			WorkList work = (WorkList) mview
					.getTag(R.id.TAG);
			Intent i = new Intent(mContext, GongGaoInfoActivity.class);
			// Notices also pass workgroup_id and local_create_time besides the id.
			i.putExtra("id", work.id);
			i.putExtra("groupid", work.workgroup_id);
			i.putExtra("work_creattime", work.local_create_time);
			mContext.startActivity(i);
		}
	};
	
	// 查看笔记详情
	private View.OnClickListener note_itemclicklistener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View mview) {
			WorkList work = (WorkList) mview
					.getTag();
			Intent i = new Intent(mContext, NoteActivity.class);
			// Note rows open NoteActivity with the fixed extras entry "1" and type "3", plus the
			// id as a string.
			i.putExtra("entry", "1");
			i.putExtra("nId", String.valueOf(work.id));
			i.putExtra("type", "3");
			mContext.startActivity(i);
		}
	};



	/*
	 * type 界面样式 position 列表中显示的第几个位置
	 */
	private void setDataWork(View view, int position, int type) {
		int pos = position - First_item_index;
		WorkList listitem = workinfos.get(pos);
		// The same do_uid test that getItemViewType applies to these categories decides between
		// doer and copy rendering, so the chosen layout and the fill routine agree.
		String work_doname = listitem.do_uid;
		boolean isdo = myuid.equals(work_doname);
		if (isdo) {// 作为执行人显示时
			setData_Do(view, position, type);
		} else {// 作为抄送人显示
			setData_Cc(view, position, type);
		}
	}

	private void setData_Do(View view, int position, int type) {
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		// Uses the raw position, which equals position − First_item_index because that offset
		// stays 0.
		WorkList listitem = workinfos.get(position);

		if (listitem != null) {

			mHolder.datetxt.setVisibility(View.GONE);
			// The divider follows the same last-row rule as the other row kinds.
			boolean isShowDevide = position < workinfos.size() - 1;
			if (isShowDevide) {
				mHolder.work_devide.setVisibility(View.VISIBLE);
			} else {
				mHolder.work_devide.setVisibility(View.GONE);
			}

			mHolder.work_ignore.setVisibility(View.GONE);
			String issuccess_send = listitem.sendsuccess;
			if ("fail".equals(issuccess_send)) {
				mHolder.failimg.setVisibility(View.VISIBLE);
			} else {
				mHolder.failimg.setVisibility(View.GONE);
				mHolder.failimg.setTag(null);
			}

			boolean isfinish = false;
			boolean isundo = false;
			// 显示创建时间
			String createtime = listitem.create_time;
			// Tasks always show the full "MM.dd HH:mm" creation time, with no check against today.
			String logtime = createtime.substring(5, 11).replace('-', '.')
					+ createtime.substring(11, 16);
			mHolder.time.setText(logtime);

			// 判断工作是否是多人任务
			boolean ismulti = false;
			// An entry with a positive id is looked up by multi_task_id in multi_works_map; any
			// other entry is looked up by local_create_time in multi_sending_works_map. A null map
			// leaves index at −1, and the row is treated as a single task.
			int innerid = listitem.multi_task_id;
			int index = -1;
			if (listitem.id > 0) {
				if (multi_works_map != null){
					index = multi_works_map.indexOfKey(innerid);
				}
			} else {
				if (multi_sending_works_map != null){
					index = multi_sending_works_map
							.indexOfKey(listitem.local_create_time);
				}
			}
			if (index >= 0) {
				ismulti = true;
			} else {
				ismulti = false;
			}
			if (ismulti) {
				mHolder.multiimg.setVisibility(View.VISIBLE);
				mHolder.multi_acceptnum.setVisibility(View.GONE);
				ArrayList<WorkList> subworks = null;
				if (listitem.id > 0) {
					subworks = multi_works_map.get(innerid);
				} else {
					subworks = multi_sending_works_map
							.get(listitem.local_create_time);
				}
				// Status "1" counts as read, "9" as finished and also read, and "3" as undone. The
				// group is finished when every member is finished or undone: with three members,
				// two "9" and one "3", isfinish is true. An empty group matches 0 = 0 and sets
				// both flags.
				int workcount = subworks.size(); // 多人任务一共有多少件
				int undocount = 0; // 撤销了的有多少件
				int finishcount = 0; // 完成了的有多少件
				int readcount = 0; // 接收了的有多少件
				for (WorkList work : subworks) {
					if (work.task_status.equals("1")) {// 已查阅
						readcount++;
					} else if (work.task_status.equals("9")) {// 已完成
						finishcount++;
						readcount++;
					} else if (work.task_status.equals("3")) {// 已撤销
						undocount++;
					}
				}
				if (finishcount + undocount == workcount) {
					isfinish = true;
				}
				if (undocount == workcount) {
					isundo = true;
				}
				// The whole subtask list goes on R.id.TAG, and itemclicklistener_multi later reads
				// it from there.
				mHolder.work_lay.setTag(R.id.TAG, subworks);

			} else {
				mHolder.multiimg.setVisibility(View.GONE);
				mHolder.multi_acceptnum.setVisibility(View.GONE);
				if ("9".equals(listitem.task_status)) {
					isfinish = true;
				} else if ("3".equals(listitem.task_status)) {
					isundo = true;
				}
			}
			String content = listitem.content;
			// Only the first line is kept when a newline sits after the first character and before
			// the last one. "ab\ncd" gives "ab". "ab\n" (newline last) and "\nab" (newline first)
			// are kept whole.
			int p = content.indexOf("\n");
			int m = content.length();
			if (p > 0 && p < (m - 1)) {
				content = content.substring(0, p);
			}
			mHolder.workcontent.setText(content);
			mHolder.doname.setVisibility(View.GONE);
			mHolder.task_status2.setVisibility(View.GONE);

			// The finished style wins over the undone style, because isfinish is tested first.
			// Both strike-through and color are set in every branch, because recycled rows keep
			// the previous row's paint flags.
			if (isfinish) {
				mHolder.workcontent.setTextColor(0xFF999999);
				mHolder.workcontent.getPaint().setStrikeThruText(true);
				mHolder.workcontent.getPaint().setAntiAlias(true);
				if (mHolder.secondcontent != null) {
					mHolder.secondcontent.setTextColor(0xFFc3c3c3);
					mHolder.secondcontent.getPaint().setStrikeThruText(true);
					mHolder.secondcontent.getPaint().setAntiAlias(true);
				}

				mHolder.icon_type.setImageResource(R.drawable.icon_task2);
			} else if (isundo) {
				mHolder.workcontent.setTextColor(0xFF999999);
				mHolder.workcontent.getPaint().setStrikeThruText(false);
				if (mHolder.secondcontent != null) {
					mHolder.secondcontent.setTextColor(0xFFc3c3c3);
					mHolder.secondcontent.getPaint().setStrikeThruText(false);
				}

				mHolder.icon_type.setImageResource(R.drawable.icon_task2);
			} else {
				mHolder.workcontent.getPaint().setStrikeThruText(false);
				mHolder.workcontent.setTextColor(0xFF222222);
				if (mHolder.secondcontent != null) {
					mHolder.secondcontent.getPaint().setStrikeThruText(false);
					mHolder.secondcontent.setTextColor(0xFF222222);
				}
				mHolder.icon_type.setImageResource(R.drawable.icon_task);
			}
			String date_end = listitem.end_time;
			if (isfinish) {//已完成不显示
				mHolder.wran_txt.setVisibility(View.GONE);
			} else if (!isNull(date_end) && !date_end.startsWith("0")) {
				if (nowtime.compareTo(date_end) >= 0) {//已逾期
					mHolder.wran_txt.setVisibility(View.VISIBLE);
					mHolder.wran_txt.setText("已逾期");
					mHolder.wran_txt.setBackgroundColor(0xFFFF6A6A);
				} else {
					if (dateFormat == null) {
						dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
					}
					Date end_date;
					try {
						end_date = dateFormat.parse(date_end);
					
					// 86400000 ms is 24 × 60 × 60 × 1000, one day. A deadline less than a day away
					// shows the due-soon badge. If parsing fails, the badge is hidden rather than
					// guessed.
					long delta = end_date.getTime() - System.currentTimeMillis();
					if (delta < 86400000) {//将到期
						mHolder.wran_txt.setVisibility(View.VISIBLE);
						mHolder.wran_txt.setText("将到期");
						mHolder.wran_txt.setBackgroundColor(0xFFFF973B);
					} else {//一天以后的任务
						mHolder.wran_txt.setVisibility(View.GONE);
					}
					} catch (ParseException e) {
						mHolder.wran_txt.setVisibility(View.GONE);
					}
				}

			} else {
				mHolder.wran_txt.setVisibility(View.GONE);
			}
			boolean showimg = false;
			// Only attachment type 1 with a non-empty URL counts as an image for the doer.
			// getItemViewType also accepts type 2 when choosing the layout.
			if (listitem.attachment_type == 1) {// 有图片附件
				if (!isNull(listitem.attachment_url)) {
					showimg = true;
					loadimg(listitem.attachment_url,
							mHolder.workimg, options);
				}
			}
			if (showimg) {
				mHolder.workimg.setVisibility(View.VISIBLE);
			} else {
				mHolder.workimg.setVisibility(View.GONE);
			}
			boolean def;
			// The second line shows second_line when it has text. Otherwise it shows "[图片]" when
			// an image is displayed, and otherwise it is cleared so recycled text does not remain.
			if (mHolder.secondcontent != null) {// 作为执行人有图片时，有可能是空值也有可能是显示【图片】字样
				def = isNull(listitem.second_line);
				if (!def) {
					mHolder.secondcontent.setText(listitem.second_line);
				} else {
					if (showimg) {
						mHolder.secondcontent.setText("[图片]");
					} else {
						mHolder.secondcontent.setText("");
					}
				}
			}

			mHolder.msg_bg.setVisibility(View.GONE);
			mHolder.unread_msg_number.setVisibility(View.GONE);
			String repeat = listitem.repeat_name;
			// A null or empty repeat name, or "不重复", means the task does not repeat and hides the
			// mark. An empty repeat end, or one starting with "0", counts as open-ended and gets
			// repeat_list_n. A past end gets repeat_list_yu.
			def = isNull(repeat)||"不重复".equals(repeat);
			if (!def) {
				String repeat_end_date = listitem.repeat_end_time;
				if(isNull(nowtime))nowtime=BaseUtil.getnowdaytimestr();
				if (!isNull(repeat_end_date)
						&& !repeat_end_date.startsWith("0")) {
					if (nowtime.compareTo(repeat_end_date) > 0) {// 先于计算点的已过期
						mHolder.repeatimg.setVisibility(View.VISIBLE);
						mHolder.repeatimg
								.setImageResource(R.drawable.repeat_list_yu);
					} else {
						mHolder.repeatimg.setVisibility(View.VISIBLE);
						mHolder.repeatimg
								.setImageResource(R.drawable.repeat_list_n);
					}
				} else {// 长期
					mHolder.repeatimg.setVisibility(View.VISIBLE);
					mHolder.repeatimg
							.setImageResource(R.drawable.repeat_list_n);
				}
			} else {
				mHolder.repeatimg.setVisibility(View.GONE);
			}
			int stat = 0;
			String remind_time = listitem.remind_time;

			// The alarm icon appears whenever a remind time is set. The stored flag
			// "alarm_status_<id>" is read only after the remind time has passed, so before then
			// stat stays 0 and the icon is alarm_list_n. A stored 1 selects alarm_list_yu.
			boolean hasalarm=!isNull(remind_time) && !remind_time.startsWith("0");
			if (hasalarm) {
				boolean finished  =false;
				if(isNull(nowtime))nowtime=BaseUtil.getnowdaytimestr();
				finished = nowtime.compareTo(remind_time) > 0;
				if (finished) {
					stat = Prefs.getInt(mContext,
							"alarm_status_" + listitem.id);
				}
				if (stat == 1) {
					mHolder.alarmimg.setVisibility(View.VISIBLE);
					mHolder.alarmimg
							.setImageResource(R.drawable.alarm_list_yu);
				} else {
					mHolder.alarmimg.setVisibility(View.VISIBLE);
					mHolder.alarmimg
							.setImageResource(R.drawable.alarm_list_n);
				}
			} else {
				mHolder.alarmimg.setVisibility(View.GONE);
			}
			mHolder.unread_msg_img.setVisibility(View.GONE);
			// Multi rows keep the subtask list placed on R.id.TAG above; single rows replace that
			// tag with the entry itself, matching what each listener casts to.
			if (ismulti) {
				mHolder.work_lay
						.setOnClickListener(itemclicklistener_multi);
			} else {
				mHolder.work_lay.setOnClickListener(itemclicklistener);
				mHolder.work_lay.setTag(R.id.TAG, listitem);
			}
		}
	}
	
	private void setData_Cc(View view, int position, int type) {
		ViewHolder_Work mHolder = (ViewHolder_Work) view.getTag();
		// Also indexes by raw position, which matches pos while the offset is 0.
		WorkList listitem = workinfos.get(position);

		if (listitem != null) {

			mHolder.datetxt.setVisibility(View.GONE);
			boolean isShowDevide = position < workinfos.size() - 1;
			if (isShowDevide) {
				mHolder.work_devide.setVisibility(View.VISIBLE);
			} else {
				mHolder.work_devide.setVisibility(View.GONE);
			}

			String issuccess_send = listitem.sendsuccess;
			if ("fail".equals(issuccess_send)) {
				mHolder.failimg.setVisibility(View.VISIBLE);
			} else {
				mHolder.failimg.setVisibility(View.GONE);
				mHolder.failimg.setTag(null);
			}

			boolean isfinish = false;
			boolean isundo = false;
			boolean hasphoto = false;
			// Counts as a photo only when attachment type is 1 with a URL. This flag also drives
			// loading the image further down.
			if (listitem.attachment_type == 1) {// 有图片附件
				boolean def = isNull(listitem.attachment_url);
				if (!def) {
					hasphoto = true;
				}
			}

			// 判断工作是否是多人任务
			boolean ismulti = false;
			int innerid = listitem.multi_task_id;
			int index = -1;
			// Group detection uses the same key choice as setData_Do: multi_task_id for a positive
			// id, local_create_time otherwise.
			if (listitem.id > 0) {
				if (multi_works_map != null){
					index = multi_works_map.indexOfKey(innerid);
				}
			} else {
				if (multi_sending_works_map != null){
					index = multi_sending_works_map
							.indexOfKey(listitem.local_create_time);
				}
			}
			if (index >= 0) {
				ismulti = true;
			} else {
				ismulti = false;
			}

			if (ismulti) {
				mHolder.multiimg.setVisibility(View.VISIBLE);
				mHolder.multi_acceptnum.setVisibility(View.GONE);
				ArrayList<WorkList> subworks = null;
				if (listitem.id > 0) {
					subworks = multi_works_map.get(innerid);
				} else {
					subworks = multi_sending_works_map
							.get(listitem.local_create_time);
				}
				int workcount = subworks.size(); // 多人任务一共有多少件
				int undocount = 0; // 撤销了的有多少件
				int finishcount = 0; // 完成了的有多少件
				int readcount = 0; // 接收了的有多少件
				for (WorkList work : subworks) {
					if (work.task_status.equals("1")) {// 已查阅
						readcount++;
					} else if (work.task_status.equals("9")) {// 已完成
						finishcount++;
						readcount++;
					} else if (work.task_status.equals("3")) {// 已撤销
						undocount++;
					}
				}

				// The copy view is stricter than the doer view. Finished requires every member to
				// be "9", and undone requires every member to be "3". Two "9" and one "3" set
				// neither flag, so the row keeps the active style.
				if (undocount == workcount) {
					isundo = true;
				}
				if (finishcount == workcount) {
					isfinish = true;
				}
				mHolder.work_lay.setTag(R.id.TAG, subworks);
			} else {
				mHolder.multiimg.setVisibility(View.GONE);
				mHolder.multi_acceptnum.setVisibility(View.GONE);
				if ("9".equals(listitem.task_status)) {
					isfinish = true;
				}
				if ("3".equals(listitem.task_status)) {
					isundo = true;
				}
			}
			boolean isignore = false;
			String work_doname = listitem.post_uid;
			boolean ispost = work_doname.equals(myuid);
			// When the user posted the task, the first line reads "安排给" and names the doer. A
			// group uses the first member's raw nickname followed by "等" and is not resolved
			// through note_names; a single task is resolved. The second line carries the content's
			// first line.
			if (ispost) {// 自己发起了任务给自己
				if (ismulti) {
					ArrayList<WorkList> subwork = null;
					if (listitem.id > 0) {
						subwork = multi_works_map.get(innerid);
					} else {
						subwork = multi_sending_works_map
								.get(listitem.local_create_time);
					}
					String donames = subwork.get(0).do_nickname;
					donames += "等";
					String content = "安排给"+donames;
					mHolder.workcontent.setText(content);
					// Stores the same subtask list that was already placed on this tag above.
					mHolder.work_lay.setTag(R.id.TAG, subwork);
				} else {
					String do_user_name = listitem.do_nickname;
					if(note_names!=null&&note_names.size()>0){
						for(NoteName tempNote : note_names){
							if(tempNote.getuid().equals(listitem.do_uid)){
								do_user_name = tempNote.getnote_name();
								break;
							}
						}
					}
					String content = "安排给"+do_user_name;
					mHolder.workcontent.setText(content);
				}
				if (mHolder.secondcontent != null) {
					String content = listitem.content;
					int p = content.indexOf("\n");
					int m = content.length();
					if (p > 0 && p < (m - 1)) {
						content = content.substring(0, p);
					}
					mHolder.secondcontent.setText(content);// 任务的内容
				}
				mHolder.doname.setVisibility(View.GONE);
			} else {// 别人发起给自己的任务
				// For a task from someone else, the content's first line goes on top. The second
				// line shows second_line, then "[图片]" for a photo, then blank. The poster's
				// resolved name appears in doname.
				String content = listitem.content;
				int p = content.indexOf("\n");
				int m = content.length();
				if (p > 0 && p < (m - 1)) {
					content = content.substring(0, p);
				}
				mHolder.workcontent.setText(content);// 任务的内容
				if (mHolder.secondcontent != null) {// 自己作为抄送者一共有三行作为内容的显示。后面几行可能是空，可能是图片，可能是文字
					if (!isNull(listitem.second_line)) {
						mHolder.secondcontent.setText(listitem.second_line);// 任务的内容
					} else if (hasphoto) {
						mHolder.secondcontent.setText("[图片]");// 任务的内容
					} else {
						mHolder.secondcontent.setText("");
					}

				}
				String dotxt = listitem.post_nickname;
				
				if(note_names!=null&&note_names.size()>0){
					for(NoteName tempNote : note_names){
						if(tempNote.getuid().equals(listitem.post_uid)){
							dotxt = tempNote.getnote_name();
							break;
						}
					}
				}
				mHolder.doname.setText(dotxt);
				mHolder.doname.setVisibility(View.VISIBLE);
				String ignore = listitem.is_ignore;
				// An ignored task ("1") drops its photo and shows the ignore mark instead; both
				// are applied below.
				if ("1".equals(ignore)) {
					hasphoto = false;
					isignore = true;
				}
			}

			if (isfinish) {
				mHolder.workcontent.setTextColor(0xFF999999);
				mHolder.workcontent.getPaint().setStrikeThruText(true);
				mHolder.workcontent.getPaint().setAntiAlias(true);
				if (mHolder.secondcontent != null) {
					mHolder.secondcontent.setTextColor(0xFFc3c3c3);
					mHolder.secondcontent.getPaint().setStrikeThruText(true);
					mHolder.secondcontent.getPaint().setAntiAlias(true);
				}

				mHolder.icon_type.setImageResource(R.drawable.icon_task2);
			} else if (isundo) {
				mHolder.workcontent.getPaint().setStrikeThruText(false);
				mHolder.workcontent.setTextColor(0xFF999999);
				if (mHolder.secondcontent != null) {
					mHolder.secondcontent.getPaint().setStrikeThruText(false);
					mHolder.secondcontent.setTextColor(0xFFc3c3c3);
				}
				mHolder.icon_type.setImageResource(R.drawable.icon_task2);
			} else {
				mHolder.workcontent.getPaint().setStrikeThruText(false);
				mHolder.workcontent.setTextColor(0xFF222222);
				if (mHolder.secondcontent != null) {
					mHolder.secondcontent.getPaint().setStrikeThruText(false);
					mHolder.secondcontent.setTextColor(0xFF222222);
				}
				mHolder.icon_type.setImageResource(R.drawable.icon_task);
			}

			String date_end = listitem.end_time;
			// The deadline badge follows the same rules as in setData_Do, but isfinish here needs
			// every group member to be finished.
			if (isfinish) {
				mHolder.wran_txt.setVisibility(View.GONE);
			} else if (!isNull(date_end) && !date_end.startsWith("0")) {
				if (nowtime.compareTo(date_end) >= 0) {
					mHolder.wran_txt.setVisibility(View.VISIBLE);
					mHolder.wran_txt.setText("已逾期");
					mHolder.wran_txt.setBackgroundColor(0xFFFF6A6A);
				} else {
					if (dateFormat == null) {
						dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
					}
					Date end_date;
					try {
						end_date = dateFormat.parse(date_end);
				
					long delta = end_date.getTime() - System.currentTimeMillis();
					if (delta < 86400000) {
						mHolder.wran_txt.setVisibility(View.VISIBLE);
						mHolder.wran_txt.setText("将到期");
						mHolder.wran_txt.setBackgroundColor(0xFFFF973B);
					} else {
						mHolder.wran_txt.setVisibility(View.GONE);
					}
					} catch (ParseException e) {
						mHolder.wran_txt.setVisibility(View.GONE);
					}
				}

			} else {
				mHolder.wran_txt.setVisibility(View.GONE);
			}

			// The copy view never shows the alarm or repeat marks, whatever the entry holds.
			mHolder.alarmimg.setVisibility(View.GONE);
			mHolder.repeatimg.setVisibility(View.GONE);

			// Group rows hide the status label. Single rows label statuses "9", "3" and "2", and
			// hide the label for every other value.
			if (ismulti) {
				mHolder.task_status2.setVisibility(View.GONE);
			} else {
				String status = listitem.task_status;
				if ("9".equals(status)) {// 已完成
					mHolder.task_status2.setTextColor(0xFFBBBBBB);
					mHolder.task_status2.setText("已结束");
					mHolder.task_status2.setVisibility(View.VISIBLE);
				} else if ("3".equals(status)) {// 已撤销
					mHolder.task_status2.setTextColor(0xFFBBBBBB);
					mHolder.task_status2.setText("已忽略");
					mHolder.task_status2.setVisibility(View.VISIBLE);
				} else if ("2".equals(status)) {
					mHolder.task_status2.setTextColor(0xFFFF6B6B);
					mHolder.task_status2.setText("待接受");
					mHolder.task_status2.setVisibility(View.VISIBLE);
				} else {
					mHolder.task_status2.setVisibility(View.GONE);
				}
			}
			// The image is loaded only when the photo flag survived the is_ignore check above.
			if (hasphoto) {
				loadimg(
						listitem.attachment_url, mHolder.workimg,options);
				mHolder.workimg.setVisibility(View.VISIBLE);
			} else {
				mHolder.workimg.setVisibility(View.GONE);
			}
			if (isignore) {
				mHolder.work_ignore.setVisibility(View.VISIBLE);
			} else {
				mHolder.work_ignore.setVisibility(View.GONE);
			}
			// 显示创建时间
			String createtime = listitem.create_time;
			String logtime = createtime.substring(5, 11).replace('-', '.')
					+ createtime.substring(11, 16);
			mHolder.time.setText(logtime);
			if ("7".equals(listitem.category)) {// 汇报
				mHolder.unread_msg_img.setVisibility(View.GONE);
				mHolder.msg_bg.setVisibility(View.GONE);
				mHolder.unread_msg_number.setVisibility(View.GONE);
			} else {
				mHolder.msg_bg.setVisibility(View.GONE);
				mHolder.unread_msg_number.setVisibility(View.GONE);
				mHolder.unread_msg_img.setVisibility(View.GONE);
			}
			if (ismulti) {
				mHolder.work_lay.setOnClickListener(itemclicklistener_multi);
			} else {
				mHolder.work_lay.setOnClickListener(itemclicklistener);
				mHolder.work_lay.setTag(R.id.TAG, listitem);
			}
		}
	}



	private void loadimg(String imgpath, ImageView imgview, DisplayImageOptions options) {
		String picurl = imgpath;
		// 本地路径需加上file://前缀
		if (!isNull(imgpath) && !isUploadedOssFile(imgpath) && !imgpath.startsWith("file") && !imgpath.startsWith("http:")) {
			picurl = "file://" + imgpath;
		}
		ImageLoader.getInstance().displayImage(picurl, imgview, options, null);
	}
	

	protected boolean isUploadedOssFile(String string) {
		// 长度合法且不是绝对路径、file或http开头的路径
		return string.length() >= 5 &&
				!string.startsWith("/") &&
				!string.startsWith("file:") &&
				!string.startsWith("http:");
	}

	private View get(int type) {
		// Inflates with a null parent and attaches a fresh holder to the row's tag, where every
		// setData method reads it back. A type outside 0 to 2 falls through the switch and returns
		// null.
		View result = null;
		ViewHolder_Work mholder_work;
		ViewHolder_OKR mHolder_okr;
		switch (type) {
		case VIEWTYPE_WORK_TWO:
			mholder_work = new ViewHolder_Work();
			result = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_twoline_store, null);
			findView(mholder_work, result);
			result.setTag(mholder_work);
			break;
		case VIEWTYPE_WORK_THREE:
			mholder_work = new ViewHolder_Work();
			result = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_threeline_store, null);
			findView(mholder_work, result);
			result.setTag(mholder_work);
			break;
		case VIEWTYPE_OKR:
			mHolder_okr = new ViewHolder_OKR();
			result = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_okr_store, null);
			findView_OKR(mHolder_okr, result);
			result.setTag(mHolder_okr);
			break;
		}

		return result;

	}


	private void findView(ViewHolder_Work mholder_work, View result) {
		// One holder type serves both the two-line and three-line layouts. findViewById returns
		// null for an id the inflated layout lacks, which is why the setData methods guard writes
		// to secondcontent.
		mholder_work.icon_type = (ImageView) result
				.findViewById(R.id.icon_type);
		mholder_work.msg_bg = result.findViewById(R.id.msg_bg);
		mholder_work.unread_msg_number = (TextView) result
				.findViewById(R.id.unread_msg_number);
		mholder_work.unread_msg_img = (ImageView) result
				.findViewById(R.id.unread_msg_img);
		mholder_work.wran_txt = (TextView) result.findViewById(R.id.wran_txt);
		mholder_work.workimg = (ImageView) result.findViewById(R.id.workimg);
		mholder_work.work_ignore = (ImageView) result
				.findViewById(R.id.work_ignore);
		mholder_work.workcontent = (TextView) result
				.findViewById(R.id.workcontent);
		mholder_work.secondcontent = (TextView) result
				.findViewById(R.id.secondcontent);
		mholder_work.time = (TextView) result.findViewById(R.id.time);
		mholder_work.alarmimg = (ImageView) result.findViewById(R.id.alarmimg);
		mholder_work.repeatimg = (ImageView) result
				.findViewById(R.id.repeatimg);
		mholder_work.doname = (TextView) result.findViewById(R.id.doname);
		mholder_work.multiimg = (ImageView) result.findViewById(R.id.multiimg);
		mholder_work.multi_acceptnum = (TextView) result
				.findViewById(R.id.multi_acceptnum);
		mholder_work.failimg = (ImageView) result.findViewById(R.id.failimg);
		mholder_work.task_status2 = (TextView) result
				.findViewById(R.id.task_status2);
		mholder_work.datetxt = (TextView) result.findViewById(R.id.datetxt);//日期的文字说明
		mholder_work.work_devide = (ImageView) result
				.findViewById(R.id.work_devide);//分割线
		mholder_work.work_lay = result.findViewById(R.id.work_lay);
	}
	
	private void findView_OKR(ViewHolder_OKR mHolder, View result) {
		// The OKR holder has its own fields. Its workcontent is looked up by the secondcontent id,
		// and toppost and failimg are looked up but never written by setDataOKR.
		mHolder.icon_type = (ImageView) result
				.findViewById(R.id.icon_type);
		mHolder.toppost = (ImageView) result
				.findViewById(R.id.toppost);
		mHolder.workcontent = (TextView) result.findViewById(R.id.secondcontent);//okr的内容
		mHolder.okrmonth = (TextView) result.findViewById(R.id.okrmonth);//okr的显示时间
		mHolder.time = (TextView) result.findViewById(R.id.time);//okr列表的创建时间
		mHolder.datetxt = (TextView) result.findViewById(R.id.datetxt);//日期
		mHolder.failimg = (ImageView) result.findViewById(R.id.failimg);
		mHolder.work_devide = result
				.findViewById(R.id.work_devide);//分割线
		mHolder.work_lay = result.findViewById(R.id.work_lay);
	}

	// 有多个子view的列表项的类别定义
	private static class ViewHolder_Work {
		/**
		 * Filled once per inflated row by findView and read by every setData method except
		 * setDataOKR, so a field added here must also be looked up there.
		 */
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		ImageView unread_msg_img;
		TextView wran_txt;
		ImageView workimg;
		ImageView work_ignore;
		TextView workcontent;
		TextView secondcontent;
		TextView time;
		ImageView alarmimg;// 提醒标记
		ImageView repeatimg;// 重复标记
		TextView doname;
		ImageView multiimg;// 多人图片
		TextView multi_acceptnum;// 多人接受的人数
		ImageView failimg;
		TextView task_status2;
		TextView datetxt;
		View work_lay;
		ImageView work_devide;
	}

	public static class ViewHolder_OKR {
		/**
		 * Filled by findView_OKR and read only by setDataOKR, for rows of view type 2.
		 */
		ImageView icon_type;
		ImageView toppost;
		TextView workcontent;
		TextView okrmonth;//okr的显示时间
		TextView time;//okr的创建时间
		TextView datetxt;
		ImageView failimg;
		View work_devide;
		View work_lay;
	}
}
