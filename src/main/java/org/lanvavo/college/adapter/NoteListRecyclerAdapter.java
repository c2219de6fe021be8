/*
 * Binds a list of WorkList notes to RecyclerView rows, all of which use the two-line layout. Each
 * bind fills the row's thumbnail, text and time, and groups rows by day: a date header appears on
 * the first row and wherever the day changes, unless the row is pinned. Today's date is captured
 * as nowdatastr when the adapter is built and on each setListData, and headers compare against it.
 * Tapping a row opens NoteActivity; tapping the failure button resets the stored send record and
 * calls the background sender.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.litepal.LitePal;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.NoteAttachmentUtils;

/**
 * 记事列表适配器
 */
public class NoteListRecyclerAdapter extends RecyclerView.Adapter<NoteListRecyclerAdapter.ViewHolder1> {

	/** 集合中  第一个item 的 索引**/
 	private int First_item_index = 0;
	/**
	 * The caller's list, held by reference; null counts as empty in getItemCount.
	 */
	private ArrayList<WorkList> noteinfos;
	protected Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	/**
	 * Today's date string, also refreshed by setListData, so a reload on a later day changes which
	 * header reads as today.
	 */
	private String nowdatastr;

	/** 长按事件监听 **/
	private View.OnLongClickListener longlistener;

	public NoteListRecyclerAdapter(Context context, ArrayList<WorkList> infos, View.OnLongClickListener listener) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		longlistener = listener;
		noteinfos = new ArrayList<WorkList>();
		setListData(infos);
		First_item_index=0;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
		
		nowdatastr=BaseUtil.getnowdaystr();
	}

	public void setListData( ArrayList<WorkList> infos) {
		noteinfos = infos;
		nowdatastr=BaseUtil.getnowdaystr();
	}

	@Override
	public  ViewHolder1 onCreateViewHolder(ViewGroup parent,int viewType){
		// Every view type gets the same layout; the parent is passed with attachToRoot false so
		// layout params come from the RecyclerView.
		return new ViewHolder1(mInflater.inflate(R.layout.daywork_twoline_new, parent, false));
	}
	@Override
	public void onBindViewHolder(ViewHolder1 holder, int position) {
				setData_note(holder, position);
	}

	private void setData_note(ViewHolder1 holder, int position) {
		int index = position-First_item_index;
		WorkList itemInfo = noteinfos.get(index);
		if (itemInfo == null) {
			return;
		}
		holder.icon_type.setImageResource(R.drawable.icon_note);
		holder.workcontent.setTextColor(0xff585858);
		holder.msg_bg.setVisibility(View.GONE);
		holder. unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		// Cancels any load still pending for this recycled ImageView so an image meant for its
		// previous item cannot land on it.
		ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
		holder.workimg.setImageBitmap(null);
		boolean hasimg = false;
		String imgurl = itemInfo.attachment_url;
		if (!isNull(imgurl)) {
			if (itemInfo.attachment_type == 1) { //图片
					ImageLoader.getInstance().displayImage(imgurl, holder.workimg, options, null);
					hasimg = true;
			} else if (itemInfo.attachment_type == 2) { //音频
					holder.workimg.setImageResource(R.drawable.voice_list_img);
					hasimg = true;
			}else if(itemInfo.attachment_type==3){
				int resid = BaseUtil.fileTypeImageId_round(
						BaseUtil.getFileName(imgurl));

				if (resid == R.drawable.rc_file_icon_picture) {
					String imguri = imgurl;
					if (!imgurl.startsWith("note")) {
						imguri = "file://" + imgurl;
					}
					ImageLoader.getInstance()
							.displayImage(imguri,holder.workimg, options, null);
				} else {
					holder.workimg.setImageResource(resid);
				}
				hasimg = true;
			} else {
				hasimg = true;
			}
		}
		if(hasimg){
			holder.workimg.setVisibility(View.VISIBLE);
		}else {
			holder.workimg.setVisibility(View.GONE);
		}

		// A stored second line takes the place of the note text in this row's only text field.
		if(isNull(itemInfo.second_line)){
			holder.workcontent.setText(getNoteContent(itemInfo));
		}else{
			holder.workcontent.setText(itemInfo.second_line);
		}
		// Characters 5 through 15 of the deal time; the string must be at least 16 characters
		// long.
		holder.time.setText(itemInfo.deal_time.subSequence(5, 16));
		holder.alarmimg.setVisibility(View.GONE);// 闹钟
		holder.repeatimg.setVisibility(View.GONE);// 重复
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);

		if (index == 0) {
			holder.topline.setVisibility(View.VISIBLE);
		} else {
			holder.topline.setVisibility(View.GONE);
		}

		// A header starts a new day group: always on the first row, and on later rows when
		// isSameDay fails. The header branch hides topline even on row 0, and the pinned branch
		// below restores it.
		if(index==0||!isSameDay(index)){
			holder.guantoplay.setVisibility(View.VISIBLE);
			holder.topline.setVisibility(View.GONE);
			holder.moreguantxt.setVisibility(View.GONE);
			holder.guantxt.setTextColor(mContext.getResources().getColor(R.color.grayAF));
			String timestr=itemInfo.deal_time;
			if (BaseUtil.equal_str(timestr,nowdatastr, 10)){
				holder.guantxt.setText(R.string.today2);
				String weekstr=BaseUtil.TransADDWeek(timestr);
				// Drops the first timestr.length() characters of TransADDWeek's result and appends
				// what remains after a space.
				holder.guantxt.append(" "+weekstr.substring(timestr.length()));
			}else{
				// Month and day become M月dd日: one leading zero of the month is dropped and the day
				// keeps its own, so 0M-dd gives M月dd日.
				String alarmstr=timestr.substring(5, 10);
				if (alarmstr.startsWith("0")) {
					alarmstr = alarmstr.substring(1);
				}
				alarmstr = alarmstr.replace("-", "月") + "日";
				holder.guantxt.setText(alarmstr);
			}
		}else{
			holder.guantoplay.setVisibility(View.GONE);
		}

		// Pinned rows (toptime above 0) show the pin mark and never a header.
		if (itemInfo.gettoptime()>0) {
			holder.toppost.setVisibility(View.VISIBLE);
			holder.guantoplay.setVisibility(View.GONE);
			if (index == 0) {
				holder.topline.setVisibility(View.VISIBLE);
			}
		} else {
			holder.toppost.setVisibility(View.GONE);
		}

		// The button is tagged with the row's WorkList only on failure, and the tag is cleared
		// otherwise so a recycled button never refers to another note.
		if("fail".equals(itemInfo.sendsuccess)){
			holder.failimg.setVisibility(View.VISIBLE);
			holder.failimg.setOnClickListener(item_resend_clicklistener);
			holder.failimg.setTag(itemInfo);
		}else{
			holder.failimg.setVisibility(View.GONE);
			holder.failimg.setTag(null);
		}

		if (position==getItemCount()-1) {
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.bottomview.setVisibility(View.GONE);
		}

		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setOnLongClickListener(longlistener);
		holder.work_lay.setTag(itemInfo);
	}

	private String getNoteContent(WorkList n) {
		String content = NoteAttachmentUtils.clearAttachmentsNoteContent(n.content);

		if (isNull(content.trim())) { // 当记事内容为空时显示
			content=NoteAttachmentUtils.getFormateNoteContent(n.content);
		}

		return content;
	}

	class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView icon_type;
		ImageView toppost;
		View msg_bg;
		TextView unread_msg_number;
		TextView wran_txt;
		ImageView workimg; 
		TextView workcontent; //文本内容
		TextView time;
		ImageView alarmimg;  //闹钟
		ImageView repeatimg; //重复
		TextView doname;
		ImageView multiimg;
		TextView multi_acceptnum;
		TextView task_status2;
		View bottomview;
		View topline;
		View guantoplay;
		TextView moreguantxt;
		TextView guantxt;
		View work_lay;
		ImageButton failimg;

		public ViewHolder1(View v) {
			super(v);
			icon_type = (ImageView) v.findViewById(R.id.icon_type);
			toppost=(ImageView)v.findViewById(R.id.toppost);
			msg_bg = v.findViewById(R.id.msg_bg);
			unread_msg_number = (TextView) v
					.findViewById(R.id.unread_msg_number);
			wran_txt = (TextView) v.findViewById(R.id.wran_txt);
			workimg = (ImageView) v.findViewById(R.id.workimg);
			workcontent = (TextView) v.findViewById(R.id.workcontent);
			time = (TextView) v.findViewById(R.id.time);
			alarmimg = (ImageView) v.findViewById(R.id.alarmimg);
			repeatimg = (ImageView) v.findViewById(R.id.repeatimg);
			doname = (TextView) v.findViewById(R.id.doname);
			multiimg = (ImageView) v.findViewById(R.id.multiimg);
			multi_acceptnum = (TextView) v
					.findViewById(R.id.multi_acceptnum);
			task_status2 = (TextView) v.findViewById(R.id.task_status2);
			bottomview = v.findViewById(R.id.bottomview);
			topline = v.findViewById(R.id.topline);
			guantoplay = v.findViewById(R.id.guantoplay);
			moreguantxt = (TextView) v.findViewById(R.id.moreguantxt);
			guantxt = (TextView) v.findViewById(R.id.guantxt);
			work_lay = v.findViewById(R.id.work_lay);
			failimg = (ImageButton)v.findViewById(R.id.failimg);
		}
	}

	@Override
	public int getItemCount() {
		return (noteinfos == null) ? 0 : noteinfos.size();
	}

	/** item的监听 **/
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set in setData_note; local_create_time is passed along with the id.
			WorkList itemwork = (WorkList) v.getTag();
			Intent intent = new Intent(mContext, NoteActivity.class);
			intent.putExtra("entry", "1");
			intent.putExtra("nId", String.valueOf(itemwork.id));
			intent.putExtra("type", "3");
			intent.putExtra("work_creattime", itemwork.local_create_time);
			mContext.startActivity(intent);
		}
	};

	/**
	 * True only for a row after the first whose deal time compares equal over 10 characters with
	 * the previous row's, and whose previous row is not pinned. So index 0 gives false, and the
	 * first unpinned row after pinned ones always gets a header.
	 */
	private boolean isSameDay(int ni){
		boolean returnvalue = false;
		if (ni > 0) {
			WorkList nowwork = noteinfos.get(ni);
			WorkList lastwork = noteinfos.get(ni - 1);
			returnvalue = (BaseUtil.compare_str(nowwork.deal_time,
					lastwork.deal_time, 10) == 0) && (lastwork.gettoptime()==0) ;
		}
		return returnvalue;
	}

	/**
	 * Only null or an empty string counts; a string of spaces does not, so callers trim first
	 * where that matters.
	 */
	protected boolean isNull(String str) {
		if ((str == null) || ("".equals(str))) {
			return true;
		}
		return false;
	}

	private View.OnClickListener item_resend_clicklistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkList itemInfo = (WorkList) v.getTag();
			// The stored send record is found by the note's local creation time; when none exists,
			// nothing changes and the button stays visible.
			NewWorkParam data = LitePal.where("local_create_time = ?",
					String.valueOf(itemInfo.local_create_time)).findFirst(
					NewWorkParam.class);
			if (data != null) {
				// The record is saved with stopped set to 0 before addNetRequest is called; the
				// in-memory item is then marked sending and the button hidden.
				data.setStopped(0);
				data.save();

				DingBackgroundNetter.getInstance().addNetRequest();
				itemInfo.sendsuccess="sending";
				//本条任务重发
				v.setVisibility(View.GONE);
			}
		}
	};
}
