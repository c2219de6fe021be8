/*
 * Turns a flat list of task records into rows for a list view and binds each row's text, status
 * labels, deadline warning, attachment thumbnail and click handling. setListData groups entries
 * that share a multi_task_id and have more than one doer into a SparseArray, adds one
 * representative per group plus the standalone tasks to workinfos, and sorts them newest first.
 * getView asks getItemViewType for a two- or three-line layout, builds new rows through get and
 * findView with a ViewHolder tag, then fills them in setData_Task. A group row's click opens
 * MultiworkListActivity with the whole group list; any other row opens TaskInfoActivity with the
 * task id. setListData also refreshes the day strings that the time label and deadline check read
 * later.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class AllWorkListAdapter extends XtomAdapter {

	//View的viewType
	private static final int VIEWTYPE_DO_WORK_TWO = 0;// 我做的任务   二行内容
	private static final int VIEWTYPE_DO_WORK_THREE = 1;// 我做的任务   三行内容
	/**
	 * Rows actually shown, in display order; rebuilt from scratch on every setListData call.
	 */
	private List<WorkList> workinfos;
	/**
	 * Keyed by multi_task_id; holds every entry of a task that still has at least two entries
	 * after setListData finishes.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map; //多人任务的HashMap(存放同一个任务的所有已接受任务)
	/**
	 * Offset subtracted from the list position to index workinfos; nothing here sets it to
	 * anything but 0, so positions map straight onto workinfos.
	 */
	private int First_item_index = 0;
	/**
	 * Compared against post_uid and do_uid to decide whether the viewer posted or is doing a task;
	 * must be non-null, since it is dereferenced directly.
	 */
	private String myuid;
	/**
	 * Optional uid-to-note-name pairs; when present they replace the nickname shown for a matching
	 * uid.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * Refreshed by setListData and passed to BaseUtil.TransTime when formatting creation times.
	 */
	private String todaystr, yestodaystr;
	private SimpleDateFormat dateFormat;
	/**
	 * Current time as text, compared as a string against end_time to detect overdue tasks.
	 */
	private String nowtime;
	/**
	 * Thumbnail loading options: disk cache only, shown through RoundCenterDisplayer.
	 */
	private DisplayImageOptions options;

	/**
	 * Supplied by the caller and attached only to single-task rows; group rows get no long-click
	 * handler.
	 */
	private View.OnLongClickListener longlistener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AllWorkListAdapter(Context context,List<WorkList> infolist, View.OnLongClickListener longlistener, String myuid) {
		super(context);
		this.longlistener=longlistener;
		this.myuid=myuid;
		// workinfos must exist before setListData runs, because setListData starts by clearing it.
		workinfos = new ArrayList<WorkList>();
		setListData(infolist);
		this.First_item_index = 0;
		nowtime = BaseUtil.getnowdaytimestr();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10))
				.build();
	}


	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	/**
	 * Rebuilds workinfos and multi_works_map from listdata; null or empty input leaves both empty.
	 */
	public void setListData(List<WorkList> listdata) {
		int size = listdata != null ? listdata.size() : 0;
		int i;
		workinfos.clear();
		// The map is reused when it already exists so repeated calls do not allocate a new one.
		if (multi_works_map != null) {
			multi_works_map.clear();
		} else {
			multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
		}
		if (size > 0) {

			for (WorkList multi_work : listdata) {
				int multi_work_doer_num = multi_work.multi_do_user_num;
				// An entry with one doer or fewer joins an existing group only if an entry with
				// more doers and the same multi_task_id came earlier in the list; otherwise it is
				// listed as its own row.
				if (multi_work_doer_num <= 1) { //普通任务
					int multi_task_id = multi_work.multi_task_id;
					int work_id = multi_work.id;
					if (multi_task_id == 0)
						multi_task_id=work_id;
					if (multi_works_map == null) {
						workinfos.add(multi_work);
						continue;
					}
					ArrayList<WorkList> get_multi_works = multi_works_map
							.get(multi_work.multi_task_id);
					if (get_multi_works == null) {// 多人任务的第一个user的任务(添加至列表)
						workinfos.add(multi_work);
					} else {// 非多人任务的第一个user的任务(添加至hashmap中)
						get_multi_works.add(multi_work);
					}

				} else { //普通多人任务
					int multi_task_id = multi_work.multi_task_id;
					ArrayList<WorkList> get_multi_works = multi_works_map
							.get(multi_task_id);
					if (get_multi_works == null) { // 多人任务的第一个user的任务(添加至hashmap中)
						ArrayList<WorkList> add_multi_work = new ArrayList<WorkList>();
						add_multi_work.add(multi_work);
						multi_works_map.put(multi_task_id, add_multi_work);
					} else {  // 非多人任务的第一个user的任务(添加至hashmap中)
						get_multi_works.add(multi_work);
					}
				}
			}

		}

		// Second pass: each group contributes its first entry as the row that represents it.
		int hashmapsize = multi_works_map.size();
		ArrayList<Integer> error_key_list = new ArrayList<Integer>(); //size为1的下标列表(有些多人任务会只剩一个接受者,因此多人任务变单人任务)
		int error_key = 0;
		if (hashmapsize > 0) {
			ArrayList<WorkList> multi_work_user_list;
			WorkList multi_work_user;
			for (i = 0; i < hashmapsize; i++) {
				multi_work_user_list = multi_works_map.valueAt(i);
				if (multi_work_user_list.size() >= 1) {
					multi_work_user = multi_work_user_list.get(0);
					workinfos.add(multi_work_user);
				}
				// A group that collected only one entry is displayed as a plain task, so its index
				// is recorded for removal from the map.
				if (multi_work_user_list.size() == 1) {
					error_key_list.add(i); //把size为1的下标存下来
				}
			}
		}

		if (error_key_list.size() > 0) {

			// Indices are removed from highest to lowest because removeAt shifts later entries
			// down; removing index 1 before index 3 would make index 3 point at the wrong group.
			for (i = error_key_list.size()-1; i >=0; i--) {
				error_key = error_key_list.get(i);
				multi_works_map.removeAt(error_key);   //如果有size为1的项，则把它从hashmap中移除
			}
		}
		
		// Sorts newest first, so the display order does not depend on whether a row came from the
		// first or second pass.
		Collections.sort(workinfos,comparator);
		nowtime = BaseUtil.getnowdaytimestr();
		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
	}

	@Override
	public int getCount() {
		// Called by setData_Task to tell whether a row is the last one.
		return workinfos == null ? 0 : workinfos.size();
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * 根据内容确定使用二行还是三行布局
	 */
	@Override
	public int getItemViewType(int position) {
		WorkList work = null;
		int viewType = VIEWTYPE_DO_WORK_TWO;
		work = workinfos.get(position - First_item_index);

		// post_uid must be non-null or this throws.
		boolean ismine = work.post_uid.equals(myuid);
		boolean isdo = (myuid.equals(work.do_uid));
		boolean ismulti = false;
		if (ismine) {
			int task_multi_id = work.multi_task_id;
			if (multi_works_map != null && multi_works_map.indexOfKey(task_multi_id) >= 0) { //发起的多人任务
				ismulti = true;
			} else {
				// The viewer posted the task but is not its doer, so the second line shows the
				// content under the assignment text.
				if (!isdo) {  //dolist中的项
					ismulti = true;
				}
			}
		}
		boolean notempty = (ismulti)
				|| (work.attachment_type == 2)//有语音
				|| !isNull(work.second_line)
				|| (work.attachment_type == 1 && !isNull(work.attachment_url));
		if (notempty) {
			viewType = VIEWTYPE_DO_WORK_THREE;
		}
		return viewType;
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
		int viewType = getItemViewType(position);
		if (convertView == null) {
			convertView = get(viewType);
		}
		setData_Task(convertView, position, viewType);
		return convertView;
	}

	/**
	 * Fills one row: group or single status, assignment or content text, poster name, done/ignored
	 * styling, deadline warning, attachment, time label, separators, and click handling.
	 */
	private void setData_Task(View view, int position, int viewType) {

		ViewHolder holder = (ViewHolder) view.getTag();

		WorkList work = null;
		int index = position - First_item_index;
		work = workinfos.get(index);
		// Only the first row shows the top separator line.
		boolean isfirst = index == 0;
		if (work != null) {
			boolean notext=work.attachment_type == 2;
			boolean hasimg = (work.attachment_type == 1 && !isNull(work.attachment_url));
			boolean isMine = work.post_uid.equals(myuid);
			boolean isdo = (myuid.equals(work.do_uid));
			boolean isdone = false;
			boolean isignore = false;


			int task_multi_id = work.multi_task_id;
			boolean ismulti = false;
			// A row is a group row when its multi_task_id is still a key in the map, that is, when
			// its group kept at least two entries.
			if (multi_works_map != null && multi_works_map.indexOfKey(task_multi_id) >= 0) { //有同样id的任务
				ismulti = true;
			}

			if (ismulti) {
				holder.multiimg.setVisibility(View.VISIBLE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				ArrayList<WorkList> multiworklist = multi_works_map.get(task_multi_id);
				int size = multiworklist.size();
				int acceptnum = 0; //动态信息个数(接受用户在进行的任务,包括已完成的任务)
				int ignorenum = 0; //忽略个数
				int finishnum = 0; //完成个数
				// Status "9" counts as finished and also as accepted, "1" as accepted, and "3" as
				// ignored.
				for (WorkList workitem : multiworklist) {
					if (workitem.task_status.equals("1")) {
						acceptnum++;
					} else if (workitem.task_status.equals("9")) { //完成
						finishnum++;
						acceptnum++;
					} else if (workitem.task_status.equals("3")) { //忽略
						ignorenum++;
					}

				}
				// A group is styled as done or ignored only when every member matches; with three
				// entries, two "9" and one "3", it is neither and is shown as in progress.
				isignore = (ignorenum == size); //全部忽略
				isdone = (finishnum == size); //全部完成
				// Stores the group list under a keyed tag; the plain tag that the click listeners
				// read is set at the end of this method.
				holder.work_lay.setTag(R.id.TAG, multiworklist); //多人任务
			} else {
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);
				isdone = ("9".equals(work.task_status));
				isignore = ("3".equals(work.task_status));
			}
			if (ismulti) {
				holder.task_status2.setVisibility(View.GONE);

			} else {
				// The status label shows only to the poster or the doer, and only for statuses
				// "9", "8", "3" and "2"; any other status hides it.
				if (isMine || isdo) {
					String task_status2 = work.task_status;
					if ("9".equals(task_status2)) {
						holder.task_status2.setTextColor(-0x444445);
						holder.task_status2.setText("\u5df2\u7ed3\u675f");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("8".equals(task_status2)) {
						holder.task_status2.setTextColor(-0x009495);
						holder.task_status2.setText("\u7b49\u5f85\u9a8c\u6536");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("3".equals(task_status2)) {
						holder.task_status2.setTextColor(-0x444445);
						holder.task_status2.setText("\u5df2\u5ffd\u7565");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else if ("2".equals(task_status2)) {
						holder.task_status2.setTextColor(-0x009495);
						holder.task_status2.setText("\u5f85\u63a5\u53d7");
						holder.task_status2.setVisibility(View.VISIBLE);
					} else {
						holder.task_status2.setVisibility(View.GONE);
					}
				} else {
					holder.task_status2.setVisibility(View.GONE);
				}
			}

			//任务：
			boolean isallot = false;
			// The row shows as an assignment when the viewer posted it and either it is a group or
			// someone else is the doer.
			if(isMine){
				if(ismulti){
					isallot=true;
				}
				else{
					if(!isdo){
						isallot=true;
					}
				}
			}
			if (isallot) {
				if(ismulti){
					// For a group, the name shown is the first member's nickname with a fixed
					// suffix added.
					String donickname = multi_works_map.get(task_multi_id).get(0).do_nickname+"\u7b49";
					holder.workcontent.setText("\u5b89\u6392\u7ed9" + donickname);
				}
				else{
					String donickname = work.do_nickname;
					// A note name for the doer's uid replaces the nickname; the first match wins.
					if (note_names != null && note_names.size() > 0) { //group
						for (NoteName namei : note_names) {
							if (namei.getuid().equals(work.do_uid)) {
								donickname = namei.getnote_name();
								break;
							}
						}
					}
					holder.workcontent.setText("\u5b89\u6392\u7ed9" + donickname);
				}
				
				if (holder.secondcontent != null) {
					holder.secondcontent.setText(work.content);
				}
			} else {
				// For rows not shown as an assignment, only the first line of the content is kept;
				// "ab\ncd" has newline 2 and size 4, so it becomes "ab", while "\nab" and "ab\n"
				// are left unchanged.
				String content=work.content;
				int newline=content.indexOf("\n");
				int size=content.length()-1;
				if(newline>0&&newline<size){
					content=content.substring(0, newline);
				}
				holder.workcontent.setText(content);
				if (holder.secondcontent != null) {
					// Second-line priority: explicit second_line text, then the image marker, then
					// the audio marker, else blank.
					if(!isNull(work.second_line)){
						holder.secondcontent.setText(work.second_line);
					}else if (hasimg) {
						holder.secondcontent.setText("[\u56fe\u7247]");
					} else if(notext) {
						holder.secondcontent.setText("[\u58f0\u97f3]");
					} else {
						holder.secondcontent.setText("");
					}
				}
			}
			//name:
			boolean isgroupmuti=ismulti&&!isdo&&isMine;
			// The poster's name is hidden whenever the viewer posted or is doing the task, and
			// shown only for tasks from others.
			if (isgroupmuti) {
				holder.doname.setVisibility(View.GONE);
			} else if (isMine || isdo) {
				holder.doname.setVisibility(View.GONE);
			} else {
				String poname = work.post_nickname;
				if (note_names != null && note_names.size() > 0) { //group
					for (NoteName namei : note_names) {
						if (namei.getuid().equals(work.post_uid)) {
							poname = namei.getnote_name();
							break;
						}
					}
				}
				holder.doname.setText(poname);
				holder.doname.setVisibility(View.VISIBLE);
			}
			// Done rows get strike-through and the alternate icon; ignored rows get the muted
			// colors without strike-through; every other row resets both.
			if (isdone) {
				holder.workcontent.setTextColor(0xff999999);
				holder.workcontent.getPaint().setStrikeThruText(true);
				holder.workcontent.getPaint().setAntiAlias(true);
				if (holder.secondcontent != null) {
					holder.secondcontent.setTextColor(0xffc3c3c3);
					holder.secondcontent.getPaint().setStrikeThruText(true);
					holder.secondcontent.getPaint().setAntiAlias(true);
				}
				holder.icon_type.setImageResource(R.drawable.icon_task2); //图标不一样
			} else if (isignore) {
				holder.workcontent.getPaint().setStrikeThruText(false);
				holder.workcontent.setTextColor(0xff999999);
				if (holder.secondcontent != null) {
					holder.secondcontent.getPaint().setStrikeThruText(false);
					holder.secondcontent.setTextColor(0xffc3c3c3);
				}
				holder.icon_type.setImageResource(R.drawable.icon_task2); //图标不一样
			} else { //进行中：

				holder.workcontent.getPaint().setStrikeThruText(false);
				holder.workcontent.setTextColor(0xff222222);

				if (holder.secondcontent != null) {
					holder.secondcontent.getPaint().setStrikeThruText(false);
					holder.secondcontent.setTextColor(0xff222222);
				}
				holder.icon_type.setImageResource(R.drawable.icon_task);
			}
			String end_time = work.end_time;

			// The deadline warning is hidden for finished tasks, for missing deadlines, and for
			// deadlines whose text starts with "0".
			if (isdone) {
				holder.wran_txt.setVisibility(View.GONE);
			} else {
				if (isNull(end_time) || end_time.startsWith("0")) {
					holder.wran_txt.setVisibility(View.GONE);
				} else {
					if (isNull(nowtime)) {
						nowtime = BaseUtil.getnowdaytimestr();
					}
					// Text comparison: the task counts as overdue once the current-time string
					// sorts at or after end_time.
					if (nowtime.compareTo(end_time) >= 0) {
						holder.wran_txt.setVisibility(View.VISIBLE);
						holder.wran_txt.setText("\u5df2\u903e\u671f");
						holder.wran_txt.setBackgroundColor(0xffff6a6a);
					} else {
						// The formatter is created lazily and then kept for later rows.
						if (dateFormat == null) {
							dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						}
						try {
							long endtime = dateFormat.parse(end_time)
									.getTime();
							// This local nowtime hides the field of the same name and holds epoch
							// milliseconds.
							long nowtime = System.currentTimeMillis();
							long d_time = endtime - nowtime;
							// 24 * 60 * 60 * 1000 = 86,400,000 ms; a deadline less than a day away
							// shows the due-soon warning.
							if (d_time < 24 * 60 * 60 * 1000) {
								holder.wran_txt.setVisibility(View.VISIBLE);
								holder.wran_txt.setText("\u5c06\u5230\u671f");
								holder.wran_txt.setBackgroundColor(0xffff973b);
							} else { //大于等于1天，显示正常
								holder.wran_txt.setVisibility(View.GONE);
							}
						} catch (ParseException e) {
							holder.wran_txt.setVisibility(View.GONE);
						}
					}
				}

			}

			boolean isignoreTV = false; //（忽略标记，忽略时不显示附件图）
			// For tasks the viewer neither posted nor does, an is_ignore of "1" shows the ignore
			// mark and suppresses any image or audio thumbnail.
			if (!isMine && !isdo) { //dolist中的项（把忽略的任务标记出来）
				String ignoreString = work.is_ignore;
				if ("1".equals(ignoreString)) {
					isignoreTV = true;
					hasimg = false;
					notext = false;
				}
			}

			if (hasimg) {
				ImageLoader.getInstance().displayImage(work.attachment_url,
						holder.workimg, options, null);
				holder.workimg.setVisibility(View.VISIBLE);
			}else if(notext){
				holder.workimg.setImageResource(R.drawable.voice_list_img);
				holder.workimg.setVisibility(View.VISIBLE);
			}else{
				holder.workimg.setVisibility(View.GONE);
			}
			if (isignoreTV) {
				holder.work_ignore.setVisibility(View.VISIBLE);
			} else {
				holder.work_ignore.setVisibility(View.GONE);
			}


			// Formats creation time relative to the day strings captured during the last
			// setListData call.
			String dates = BaseUtil.TransTime(
					work.create_time, todaystr, yestodaystr);
			holder.time.setText(dates);

			// These indicators are always hidden in this list, whatever the recycled row showed
			// before.
			holder.alarmimg.setVisibility(View.GONE);
			holder.repeatimg.setVisibility(View.GONE);
			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);

			if (isfirst) {
				holder.topline.setVisibility(View.VISIBLE);
			} else {
				holder.topline.setVisibility(View.GONE);
			}

			// Only the last row shows the bottom spacer.
			if (position == getCount() - 1) {
				holder.bottomview.setVisibility(View.VISIBLE);
			} else {
				holder.bottomview.setVisibility(View.GONE);
			}

			// The plain tag set here is what the click listeners cast: the group list for group
			// rows, the single WorkList otherwise.
			if (ismulti) {
				holder.work_lay.setOnClickListener(itemclicklistener_multi);
				holder.work_lay.setOnLongClickListener(null);
				holder.work_lay.setTag(multi_works_map.get(task_multi_id));
			} else {
				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(work);
			}
		}

	}

	/**
	 * @param viewType
	 *      创建View
	 * @return item的view
	 */
	private View get(int viewType) {
		ViewHolder holder = null;
		View view = null;

		switch (viewType) {
			case VIEWTYPE_DO_WORK_TWO:
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.daywork_twoline_new, null);
				findView(holder, view);
				view.setTag(holder);
				break;
			case VIEWTYPE_DO_WORK_THREE:
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.daywork_threeline_new, null);
				findView(holder, view);
				view.setTag(holder);
				break;
		}

		return view;
	}

	/**
	 * 查找view
	 */
	private void findView(ViewHolder holder, View convertView) {

		holder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
		holder.msg_bg = convertView.findViewById(R.id.msg_bg);
		holder.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
		holder.wran_txt = (TextView) convertView.findViewById(R.id.wran_txt);
		holder.workimg = (ImageView) convertView.findViewById(R.id.workimg);
		holder.work_ignore = (ImageView) convertView.findViewById(R.id.work_ignore);
		holder.workcontent = (TextView) convertView.findViewById(R.id.workcontent);
		holder.secondcontent = (TextView) convertView.findViewById(R.id.secondcontent);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.alarmimg = (ImageView) convertView.findViewById(R.id.alarmimg);
		holder.repeatimg = (ImageView) convertView.findViewById(R.id.repeatimg);
		holder.doname = (TextView) convertView.findViewById(R.id.doname);
		holder.multiimg = (ImageView) convertView.findViewById(R.id.multiimg);
		holder.multi_acceptnum = (TextView) convertView.findViewById(R.id.multi_acceptnum);
		holder.task_status2 = (TextView) convertView.findViewById(R.id.task_status2);
		holder.bottomview = convertView.findViewById(R.id.bottomview);
		holder.topline = convertView.findViewById(R.id.topline);
		holder.guantoplay = convertView.findViewById(R.id.guantoplay);
		holder.moreguantxt = (TextView) convertView.findViewById(R.id.moreguantxt);
		holder.work_lay = convertView.findViewById(R.id.work_lay);

	}

	/**
	 * Opens the task detail screen for a single-task row, passing its id as "work_id".
	 */
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WorkList worki = (WorkList) v.getTag();
			Intent intent = new Intent(mContext, TaskInfoActivity.class);
			intent.putExtra("work_id", worki.id);

			mContext.startActivity(intent);
		}
	};

	/**
	 * Opens the group list screen, passing the whole group's list as the "worklist" extra.
	 */
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			ArrayList<WorkList> worki = (ArrayList<WorkList>) v.getTag();
			Intent intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", worki);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Cached child views of one row, stored as the row's tag so they are looked up only once per
	 * inflated view.
	 */
	private static class ViewHolder {

		ImageView icon_type, workimg, multiimg, work_ignore, repeatimg, alarmimg;
		TextView workcontent, secondcontent, time, moreguantxt,
				wran_txt, doname, task_status2, multi_acceptnum, unread_msg_number;
		View bottomview, guantoplay, topline;
		View work_lay, msg_bg;
	}

	/**
	 * Orders by create_time text, newest first; for fixed-width timestamps, text order matches
	 * time order, and a null create_time makes sorting throw.
	 */
	private Comparator<WorkList> comparator = new Comparator<WorkList>() {
		@Override
		public int compare(WorkList dianping1, WorkList dianping2) {
			String create_time1 = dianping1.create_time;
			String create_time2 = dianping2.create_time;
			if (create_time2.compareTo(create_time1) > 0)
				return 1;
			else if (create_time2.compareTo(create_time1) == 0)
				return 0;
			else
				return -1;
		}
	};
}
