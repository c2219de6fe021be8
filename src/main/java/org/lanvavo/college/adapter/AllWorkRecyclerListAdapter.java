/*
 * Turns a list of task records into RecyclerView rows, folding tasks that share a multi-person
 * arrangement into one row. setListData rebuilds the flat display list and the group map together
 * and then sorts the list newest first. getItemViewType and setData_Task both look tasks up in
 * that map to tell grouped rows from single ones, so the list and map must come from the same
 * setListData call. getItemViewType picks a two-line or three-line layout, onCreateViewHolder
 * inflates it, and setData_Task sets every view of the holder. Tapping a single row opens
 * TaskInfoActivity by task id; tapping a grouped row opens MultiworkListActivity with the whole
 * group.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import org.lanvavo.college.util.ShowUserAvatarUtil;

/**
 * 任务列表
 * 
 * */
public class AllWorkRecyclerListAdapter extends
		RecyclerView.Adapter<AllWorkRecyclerListAdapter.MyViewHolder> {

	/**
	 * Optional remark names: when an entry's uid matches, its note name replaces the nickname
	 * shown for a doer or poster. It may stay null, which both lookups allow.
	 */
	private ArrayList<NoteName> note_names;

	private Context mContext;
	/**
	 * Current user's id, compared with post_uid and do_uid to decide whether a task was posted by
	 * or assigned to this user; myuid.equals is called on it, so it must be non-null.
	 */
	private String myuid;

	/**
	 * Display list owned by the adapter: the constructor creates it and setListData refills it in
	 * place, never keeping the caller's list.
	 */
	private List<WorkList> workinfos;
	private SimpleDateFormat dateFormat;
	private View.OnLongClickListener longlistener;

	/**
	 * Offset subtracted from adapter positions; it stays 0, so a position equals its list index.
	 */
	private int First_item_index = 0;

	/**
	 * Today's and yesterday's strings passed to BaseUtil.TransTime when formatting create_time;
	 * refreshed on each setListData.
	 */
	private String todaystr, yestodaystr;

	/**
	 * Compared as a string against end_time to flag overdue tasks.
	 */
	private String nowtime;

	/** 复用的options */
	private DisplayImageOptions options;

	// 多人任务映射表
	// （key：multi_task_id
	// value：该安排下的任务列表）
	private SparseArray<ArrayList<WorkList>> multi_works_map;

	/**
	 * Two layouts: a compact two-line row, and a three-line row for tasks with a second line, an
	 * attachment or arrangement text.
	 */
	private static final int VIEWTYPE_DO_WORK_TWO = 0;
	private static final int VIEWTYPE_DO_WORK_THREE = 1;

	// 查看任务
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag is the WorkList set at the end of setData_Task for single rows.
			WorkList work = (WorkList) v.getTag();
			Intent intent = new Intent(mContext, TaskInfoActivity.class);
			intent.putExtra("work_id", work.id);
			mContext.startActivity(intent);
		}
	};

	// 查看任务安排列表
	private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag is the group's member list from multi_works_map. An ArrayList resolves to
			// the Serializable putExtra overload, so WorkList objects must be serializable for the
			// intent to be delivered.
			ArrayList<WorkList> worklist = (ArrayList<WorkList>) v.getTag();

			Intent intent = new Intent(mContext, MultiworkListActivity.class);
			intent.putExtra("worklist", worklist);
			mContext.startActivity(intent);
		}
	};

	/** 列表按创建时间倒序排序 */
	private Comparator<WorkList> comparator = new Comparator<WorkList>() {

		@Override
		public int compare(WorkList o1, WorkList o2) {

			// Operands are read crosswise, so the result is o2.create_time compared with
			// o1.create_time: the larger string sorts first, e.g. "b" before "a".
			String o2_create_time = o1.create_time;
			String o1_create_time = o2.create_time;

			return (o1_create_time
					.compareTo(o2_create_time) > 0) ? 1 : (o1_create_time
					.compareTo(o2_create_time) == 0 ? 0 : -1);
		}
	};

	public AllWorkRecyclerListAdapter(Context mContext,
			List<WorkList> workinfos, View.OnLongClickListener longlistener,
			String myuid) {

		this.mContext = mContext;

		this.longlistener = longlistener;
		this.myuid = myuid;

		// The list must exist before setListData, which clears and refills it.
		this.workinfos = new ArrayList<WorkList>();

		setListData(workinfos);

		First_item_index = 0;
		nowtime = BaseUtil.getnowdaytimestr();

		// Attachment thumbnails are cached on disk only and drawn with RoundCenterDisplayer(10).
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10))
				.build();

	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	// 设置列表数据
	public void setListData(List<WorkList> workinfos) {

		// A null input counts as empty: the list and map are cleared and the sort runs on nothing.
		int size = workinfos != null ? workinfos.size() : 0;

		this.workinfos.clear();
		// The map is reused across calls; clearing it keeps groups from earlier data out of the
		// new list.
		if (multi_works_map != null) {
			multi_works_map.clear();
		} else {
			multi_works_map = new SparseArray<ArrayList<WorkList>>(3);;
		}

		// 对于多人安排任务，需要特殊处理
		if (size > 0) {

			for (WorkList workinfo : workinfos) {

				// 多人任务按multi_task_id分组
				if (workinfo.multi_do_user_num > 1) {

					ArrayList<WorkList> multi_works = multi_works_map
							.get(workinfo.multi_task_id);
					if (multi_works == null) {
						// 初始化任务列表
						multi_works = new ArrayList<WorkList>();
						// 添加当前任务
						multi_works.add(workinfo);

						// 将该安排id与其成员任务列表加入map中
						multi_works_map.put(workinfo.multi_task_id, multi_works);
					} else {
						multi_works.add(workinfo);
					}

				} else {

					int multi_task_id = workinfo.multi_task_id;

					if (multi_task_id == 0) {

						multi_task_id = workinfo.id;
					}

					// 不在表中的任务，直接添加到列表中
					// 否则添加到表中的列表里
					if (multi_works_map == null) {

						// 直接加入到列表中
						this.workinfos.add(workinfo);
						continue;
					}

					// A single-doer task joins a group only if a multi-doer task with the same
					// multi_task_id came earlier in the input; otherwise it becomes its own row.
					ArrayList<WorkList> multi_works = multi_works_map
							.get(workinfo.multi_task_id);

					if (multi_works == null) {
						this.workinfos.add(workinfo);
						continue;
					}

					multi_works.add(workinfo);
				}
			}

		}

		// Each group adds its first member as its row. Groups with only one member are then
		// dropped from the map, so that row behaves as a single task: detail click, long-click
		// listener and status label.
		int mapsize = multi_works_map.size();
		ArrayList<Integer> delete_arr = new ArrayList<Integer>();

		if (mapsize > 0) {

			// 在map中筛选，每组取第一个任务加入任务总列表中

			for (int i = 0; i < mapsize; i++) {
				ArrayList<WorkList> map_arr = multi_works_map.valueAt(i);
				int map_arrsize = map_arr.size();

				if (map_arrsize >= 1) {
					// 仅取列表中第一个任务，作为列表显示
					WorkList work = map_arr.get(0);
					// 加入总任务列表中
					this.workinfos.add(work);
				}

				if (map_arrsize == 1) {
					// 只有一个任务的组，需要从表中删除
					delete_arr.add(i);
				}
			}

		}

		// 如果有需要删除的数组，将其从表中删除
		if (delete_arr.size() > 0) {

			int size_delete_arr = delete_arr.size();

			// Removal runs backward because removeAt shifts later entries down; with groups at
			// indexes 0 and 2 to delete, removing 2 first keeps index 0 pointing at the right
			// group.
			for (int i = size_delete_arr - 1; i >= 0; i--) {

				int delete_index = delete_arr.get(i);

				multi_works_map.removeAt(delete_index);
			}
		}

		// 列表排序
		Collections.sort(this.workinfos, comparator);

		// Sorting already ran over grouped and single rows together, so they interleave by
		// create_time; the time strings are refreshed so rows bound next compare and format
		// against the current day.
		nowtime = BaseUtil.getnowdaytimestr();

		todaystr = BaseUtil.getnowdaytimestr();
		yestodaystr = BaseUtil.getYestodaystr();
	}

	@Override
	public int getItemCount() {

		return workinfos == null ? 0 : workinfos.size();
	}

	@Override
	public int getItemViewType(int position) {
		int viewtype = 0;

		// Must match what setData_Task fills: three lines whenever there is an image with a URL, a
		// voice attachment, a second_line, or arrangement text to show.
		int i = position - First_item_index;

		WorkList work = workinfos.get(i);

		// 因为我也有可能是多人任务中的一员（如果任务是我发出的，但是有我要做的，也不算）
		boolean ismultiwork = false;
		boolean is_postedbyme = work.post_uid.equals(myuid);
		boolean is_mydo = myuid.equals(work.do_uid) ? true : false;

		if (is_postedbyme) {

			int multi_task_id = work.multi_task_id;
			int works_map_index = multi_works_map != null ? multi_works_map
					.indexOfKey(multi_task_id) : -1;

			ismultiwork = works_map_index >= 0;

			if (!ismultiwork) {

				// 不是多人任务，判断是否是单个人安排的任务
				boolean issingle = !is_mydo;

				ismultiwork = issingle;
			}
		}

		boolean hasimage = false, voicecnt = false, hassecondcontent = false;

		hassecondcontent = !ShowUserAvatarUtil.isNull(work.second_line);

		hasimage = (work.attachment_type == 1 && !ShowUserAvatarUtil
				.isNull(work.attachment_url));
		voicecnt = (work.attachment_type == 2);

		// 不需要第二行
		if (!hasimage && !voicecnt && !hassecondcontent && !ismultiwork) {
			viewtype = VIEWTYPE_DO_WORK_TWO;
		} else {
			viewtype = VIEWTYPE_DO_WORK_THREE;
		}

		return viewtype;
	}

	@Override
	public long getItemId(int i) {

		return 0;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		int viewtype = getItemViewType(position);
		setData_Task(holder, position, viewtype);

	}

	private void setData_Task(MyViewHolder holder, int position, int viewtype) {

		int i = position - First_item_index;

		WorkList work = workinfos.get(i);

		// With First_item_index at 0, only the top row shows topline.
		boolean isfirst = i == 0 ? true : false;

		if (work != null) {

			boolean hasimage = false;
			boolean voicecnt = false;

			hasimage = (work.attachment_type == 1 && !ShowUserAvatarUtil
					.isNull(work.attachment_url));

			voicecnt = (work.attachment_type == 2);

			boolean is_postedByme = false;// 当前任务是否是由我发放
			boolean is_mydo = false;// 是否是需要我完成的

			is_postedByme = work.post_uid.equals(myuid);
			is_mydo = myuid.equals(work.do_uid);

			boolean ismulti = false;

			// 查找对应的映射表中是否包含此项
			int multi_task_id = work.multi_task_id;
			int works_map_index = -1;
			if (multi_works_map != null) {

				works_map_index = multi_works_map.indexOfKey(multi_task_id);
			}

			// Only groups with two or more members remain in the map, so a grouped row always has
			// members to count.
			ismulti = works_map_index >= 0;

			// 多任务特殊处理
			// 1、图标
			// 2、后面的完成，忽略标识
			// 3、点击功能变了，是关于所有此任务的列表跳转

			boolean isallfinished = false; // 是否全部完成
			boolean isallignore = false;

			if (ismulti) {
				// 多人任务，设置图标和acceptnum
				holder.multiimg.setVisibility(View.VISIBLE);
				holder.multi_acceptnum.setVisibility(View.GONE);

				// 查找对应的映射表，再遍历
				ArrayList<WorkList> works = multi_works_map
						.get(multi_task_id);

				// A group counts as finished only when every member has status "9", and as ignored
				// only when every member has "3"; for example statuses 9, 9, 3 set neither flag
				// and the row keeps normal styling.
				int works_size = works.size();

				int isfinished_cnt = 0;
				int isignore_cnt = 0;
				int isnotaccept_cnt = 0;

				for (WorkList multiwork : works) {

					if (multiwork.task_status.equals("1")) {
						// 待接受
						isnotaccept_cnt++;
					} else if (multiwork.task_status.equals("9")) {
						// 全部完成
						isfinished_cnt++;
						isnotaccept_cnt++;
					} else if (multiwork.task_status.equals("3")) {
						// 全部忽略
						isignore_cnt++;
					}
				}

				if (isignore_cnt == works_size) {
					isallignore = true;
				}
				if (isfinished_cnt == works_size) {
					isallfinished = true;
				}

				// 放置任务列表在 task 里，方便显示
				holder.work_lay.setTag(R.id.TAG, works);
			} else {
				// 单人任务
				holder.multiimg.setVisibility(View.GONE);
				holder.multi_acceptnum.setVisibility(View.GONE);

				String task_status = work.task_status;

				isallfinished = "9".equals(task_status) ? true : false;
				isallignore = "3".equals(task_status) ? true : false;
				;

			}

			// Grouped rows show no status label; single rows map task_status to a label and color,
			// checked in the order 9, 8, 7, 3, 2.
			if (ismulti) {
				holder.task_status2.setVisibility(View.GONE);
			} else {

				String task_status = work.task_status;

				// 显示完成或忽略
				if ("9".equals(task_status)) {

					holder.task_status2.setTextColor(Color.parseColor("#BBBBBB"));
					holder.task_status2.setText("已结束");
					holder.task_status2.setVisibility(View.VISIBLE);

				} else if ("8".equals(task_status)) {

					holder.task_status2.setTextColor(Color.parseColor("#FF6B6B"));
					holder.task_status2.setText("等待验收");
					holder.task_status2.setVisibility(View.VISIBLE);

				} else if ("7".equals(task_status)) {

					holder.task_status2.setTextColor(Color.parseColor("#FF6B6B"));
					holder.task_status2.setText("等待审核");
					holder.task_status2.setVisibility(View.VISIBLE);

				} else if ("3".equals(task_status)) {

					holder.task_status2.setTextColor(Color.parseColor("#BBBBBB"));
					holder.task_status2.setText("已忽略");
					holder.task_status2.setVisibility(View.VISIBLE);

				} else if ("2".equals(task_status)) {

					holder.task_status2.setTextColor(Color.parseColor("#FF6B6B"));
					holder.task_status2.setText("待接受");
					holder.task_status2.setVisibility(View.VISIBLE);

				} else {

					// Any other status is shown as overdue when end_time is set, does not start
					// with "0", and is not after nowtime. The comparison is on strings, so it
					// follows time order only when both share one fixed-width format.
					String end_time = work.end_time;

					if (!ShowUserAvatarUtil.isNull(end_time)
							&& !end_time.startsWith("0")
							&& nowtime.compareTo(end_time) >= 0) {

						holder.task_status2.setTextColor(Color.parseColor("#FF6B6B"));
						holder.task_status2.setText("逾期");
						holder.task_status2.setVisibility(View.VISIBLE);

					} else {
						holder.task_status2.setVisibility(View.GONE);
					}
				}
			}

			String contentstr = "";

			// 我发布的任务，显示下面内容，下面显示安排给谁
			boolean showpoststr = false;

			showpoststr = is_postedByme
					&& (ismulti || (!is_postedByme || !is_mydo)) ? true
					: false;

			if (showpoststr) {

				String doname;

				if (ismulti) {

					// 多人任务，选第一个任务的名字
					ArrayList<WorkList> multi_works = multi_works_map
							.get(multi_task_id);
					WorkList multi_work = multi_works.get(0);

					// Grouped rows name only the first member plus the suffix, with no note-name
					// lookup.
					doname = multi_work.do_nickname + "等";

					contentstr = "安排给" + doname;
				} else {

					// 优先取出note_name，如果没有再拿nickname
					doname = work.do_nickname;
					// The first note entry whose uid matches do_uid wins; without a match the
					// doer's nickname stays.
					if (note_names != null && note_names.size() > 0) {
						// 比对uid
						for (NoteName note : note_names) {

							if (note.getuid().equals(work.do_uid)) {
								doname = note.getnote_name();
								break;
							}
						}
					}

					contentstr = "安排给" + doname;
				}

				holder.workcontent.setText(contentstr);

				// secondcontent is null when the inflated layout has no such view, so every use is
				// guarded.
				if (holder.secondcontent != null)

					holder.secondcontent.setText(work.content);

			} else {

				contentstr = work.content;

				// Keep only the first line when the newline sits after the first character and
				// before the last: "ab\ncd" becomes "ab", while "\nab" and "ab\n" stay whole.
				int hintindex = contentstr.indexOf("\n");
				if (hintindex > 0) {
					if (hintindex < contentstr.length() - 1) {

						contentstr = contentstr.substring(0, hintindex);
					}
				}

				holder.workcontent.setText(contentstr);

				// The second line prefers second_line, then an image or voice placeholder; setting
				// empty text clears what a reused holder showed before.
				if (holder.secondcontent != null) {
					if (!ShowUserAvatarUtil.isNull(work.second_line)) {
						holder.secondcontent.setText(work.second_line);
					} else if (hasimage) {
						holder.secondcontent.setText("[图片]");
					} else if (voicecnt) {
						holder.secondcontent.setText("[声音]");
					} else {
						holder.secondcontent.setText("");
					}
				}
			}

			if (showpoststr) {
				holder.doname.setVisibility(View.GONE);

			} else {

				boolean continuerun = true;

				// The poster's name is shown only for tasks that were neither posted by me nor
				// assigned to me.
				if (is_postedByme || is_mydo) {

					continuerun = false;
				}

				if (continuerun) {

					// 优先取出note_name，如果没有再拿nickname
					String nick = work.post_nickname;
					if (note_names != null && note_names.size() > 0) {
						// 比对uid
						for (NoteName note : note_names) {

							if (note.getuid().equals(work.post_uid)) {
								nick = note.getnote_name();
								break;
							}
						}
					}

					contentstr = nick;
					holder.doname.setText(contentstr);
					holder.doname.setVisibility(View.VISIBLE);
				} else {
					holder.doname.setVisibility(View.GONE);

				}

			}

			// Fully finished or fully ignored rows get grey text and icon_task2; all others are
			// reset to dark text and icon_task, which matters because holders are reused.
			if (isallfinished) {

				holder.workcontent.setTextColor(0xFF999999);

				if (holder.secondcontent != null)
					holder.secondcontent.setTextColor(0xFFC3C3C3);

				holder.icon_type.setImageResource(R.drawable.icon_task2);
			} else if (isallignore) {

				holder.workcontent.setTextColor(0xFF999999);

				if (holder.secondcontent != null)
					holder.secondcontent.setTextColor(0xFFC3C3C3);

				holder.icon_type.setImageResource(R.drawable.icon_task2);
			} else {

				holder.workcontent.setTextColor(0xFF222222);

				if (holder.secondcontent != null)
					holder.secondcontent.setTextColor(0xFF222222);

				holder.icon_type.setImageResource(R.drawable.icon_task);

			}

			// 既不是我发的也不是我做的任务，若已忽略则显示忽略标识
			boolean show_ignore_icon = false;

			// For another user's task with is_ignore "1", the ignore icon replaces any attachment
			// preview.
			if (!is_postedByme && !is_mydo) {
				// 该任务是别人发送的
				boolean isignore = "1".equals(work.is_ignore);
				if (isignore) {
					voicecnt = hasimage = false;
					show_ignore_icon = true;
				}
			}

			if (hasimage) {
				ImageLoader.getInstance().displayImage(work.attachment_url, holder.workimg,
						options, null);
				holder.workimg.setVisibility(View.VISIBLE);
			} else if (voicecnt) {
				holder.workimg.setImageResource(R.drawable.voice_list_img);
				holder.workimg.setVisibility(View.VISIBLE);
			} else {
				holder.workimg.setVisibility(View.GONE);
			}

			if (show_ignore_icon) {
				holder.work_ignore.setVisibility(View.VISIBLE);
			} else {
				holder.work_ignore.setVisibility(View.GONE);
			}

			String timestr = work.create_time;
			timestr = BaseUtil.TransTime(timestr, todaystr, yestodaystr);
			holder.time.setText(timestr);

			// These indicators are always hidden here.
			holder.alarmimg.setVisibility(View.GONE);

			holder.repeatimg.setVisibility(View.GONE);

			holder.msg_bg.setVisibility(View.GONE);
			holder.unread_msg_number.setVisibility(View.GONE);

			if (isfirst) {
				holder.topline.setVisibility(View.VISIBLE);
			} else {
				holder.topline.setVisibility(View.GONE);
			}

			// bottomview

			if (position == getItemCount() - 1) {
				holder.bottomview.setVisibility(View.VISIBLE);
			} else {
				holder.bottomview.setVisibility(View.GONE);
			}

			// This plain tag is what the click listeners read: grouped rows get the member list
			// and no long-click, single rows get the task itself and the caller's long-click
			// listener.
			if (ismulti) {

				holder.work_lay.setOnClickListener(itemclicklistener_multi);
				holder.work_lay.setOnLongClickListener(null);
				holder.work_lay.setTag(multi_works_map.get(multi_task_id));
			} else {

				holder.work_lay.setOnClickListener(itemclicklistener);
				holder.work_lay.setOnLongClickListener(longlistener);
				holder.work_lay.setTag(work);

			}

		}

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

		MyViewHolder viewholder = null;

		// Any other view type would leave the holder null; getItemViewType returns only these two
		// values.
		if (viewtype == VIEWTYPE_DO_WORK_TWO) {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_twoline_new, parent, false);

			viewholder = new MyViewHolder(convertView);

		} else if (viewtype == VIEWTYPE_DO_WORK_THREE) {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.daywork_threeline_new, parent, false);

			viewholder = new MyViewHolder(convertView);
		}

		return viewholder;
	}

	/**
	 * Every view is looked up once; a view missing from the inflated layout stays null.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView icon_type;

		View msg_bg;
		TextView unread_msg_number;

		ImageView workimg, work_ignore;

		TextView workcontent;

		TextView secondcontent;

		TextView time;

		ImageView alarmimg;
		ImageView repeatimg;

		TextView doname;

		ImageView multiimg;

		TextView multi_acceptnum;

		TextView task_status2;

		View bottomview, topline;

		View guantoplay;
		TextView moreguantxt;

		View work_lay;

		public MyViewHolder(View view) {
			super(view);

			icon_type = (ImageView) view.findViewById(R.id.icon_type);

			msg_bg = view.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) view
					.findViewById(R.id.unread_msg_number);

			workimg = (ImageView) view.findViewById(R.id.workimg);
			work_ignore = (ImageView) view.findViewById(R.id.work_ignore);

			workcontent = (TextView) view.findViewById(R.id.workcontent);

			secondcontent = (TextView) view.findViewById(R.id.secondcontent);

			time = (TextView) view.findViewById(R.id.time);

			alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
			repeatimg = (ImageView) view.findViewById(R.id.repeatimg);

			doname = (TextView) view.findViewById(R.id.doname);

			multiimg = (ImageView) view.findViewById(R.id.multiimg);

			multi_acceptnum = (TextView) view
					.findViewById(R.id.multi_acceptnum);

			task_status2 = (TextView) view.findViewById(R.id.task_status2);

			bottomview = view.findViewById(R.id.bottomview);

			topline = view.findViewById(R.id.topline);

			guantoplay = view.findViewById(R.id.guantoplay);

			moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);

			work_lay = view.findViewById(R.id.work_lay);
		}
	}

}
