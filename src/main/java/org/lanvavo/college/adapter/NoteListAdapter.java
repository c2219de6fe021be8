/*
 * Binds a list of NoteInfo records to ListView rows that use either a two-line or a three-line
 * layout. getItemViewType picks the layout from the note's text and attachment. get inflates that
 * layout only when the ListView offers no view to reuse, and stores a ViewHolder as the view's
 * tag. setData_note then refills that holder on every bind. Each row's clickable area carries its
 * NoteInfo as a tag, which the click listener reads to open NoteActivity; long clicks go to the
 * listener passed in.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.util.NoteAttachmentUtils;

import xtom.frame.FrameAdapter;

/**
 * 记事list的适配器
 */
public class NoteListAdapter extends FrameAdapter {
	/**
	 * The caller's list, held by reference; setListData swaps the reference without copying, and a
	 * null list is treated as empty by getCount.
	 */
	private List<NoteInfo> noteinfos;
	/**
	 * Shared by all rows: attachment thumbnails are cached in memory and on disk and drawn through
	 * a RoundCenterDisplayer of 10.
	 */
	private DisplayImageOptions options;

	/**
	 * View type values must stay within 0 to getViewTypeCount() minus 1, as ListView requires.
	 */
	private final static int VIEWTYPE_DO_WORK_TWO = 0;// 两行
	private final static int VIEWTYPE_DO_WORK_THREE = 1;// 三行

	/** 集合中  第一个item 的 索引**/
	private int First_item_index = 0;
	/**
	 * The empty ArrayList made here is replaced at once by setListData, so the adapter ends up
	 * holding infos itself, even when that is null.
	 */
	public NoteListAdapter(Context context, List<NoteInfo> infos, View.OnLongClickListener listener) {
		super(context);
		longlistener = listener;
		noteinfos = new ArrayList<NoteInfo>();
		setListData(infos);
		First_item_index=0;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundCenterDisplayer(10)).build();
	}

	public void setListData(List<NoteInfo> infos) {
		noteinfos = infos;
	}

	@Override
	public int getCount() {
		return (noteinfos == null) ? 0 : noteinfos.size();
	}

	@Override
	public int getItemViewType(int position) {
		// First_item_index is set only to 0, so index equals position; a non-zero offset would
		// also have to be reflected in getCount.
		int index=position-First_item_index;
		NoteInfo temp=noteinfos.get(index);
		boolean hasimg = false;
		// Three lines are used only when text remains after attachment tags are stripped, and the
		// note either has a second line or carries an image (1) or audio (2) attachment with a
		// URL. Example: no second line, type 1 with a URL, and content that holds only the image
		// tag leaves empty text, so the row gets type TWO.
		if (isNull(temp.getSecondLine())) {
			Boolean containimg = (temp.getAttachmentType() == 1 || temp
					.getAttachmentType() == 2)
					&& !isNull(temp.getAttachmentUrl());
			if (containimg) {
				//判断是否图文混排
				hasimg=!isNull(NoteAttachmentUtils.clearAttachmentsNoteContent(temp.getContent()));
			}
		}else {
			hasimg=!isNull(NoteAttachmentUtils.clearAttachmentsNoteContent(temp.getContent()));
		}
		int type = hasimg ? VIEWTYPE_DO_WORK_THREE : VIEWTYPE_DO_WORK_TWO;
		return type;
	}

	@Override
	public int getViewTypeCount() {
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
	public View getView(int position, View convertview, ViewGroup arg2) {
		// The type is worked out before reuse so the ListView hands back a convertview of the
		// matching layout; a new one is inflated only when none is offered.
		int type=getItemViewType(position);
		if(convertview==null){
			convertview=get(type);
		}
		setData_note(convertview, position,type);
		return convertview;
	}

	private void setData_note(View v, int position,int type) {
		// Every view reaching here was built by get, so its tag is the ViewHolder that findView
		// filled.
		ViewHolder holder = (ViewHolder) v.getTag();
		int index=position-First_item_index;
		NoteInfo itemInfo = noteinfos.get(index);
		if (itemInfo == null) {
			return;
		}
		// Status 1 gets the alternate icon and grey text, and any other status gets the normal
		// pair; both branches set both values because rows are recycled.
		if(itemInfo.getNoteStatus()==1){
			holder.icon_type.setImageResource(R.drawable.icon_note3);
			holder.workcontent.setTextColor(0xff999999);
		}else{
			holder.icon_type.setImageResource(R.drawable.icon_note);
			holder.workcontent.setTextColor(0xff585858);
		}
		// These views are reset on every bind so a recycled row keeps nothing from its previous
		// note.
		holder.msg_bg.setVisibility(View.GONE);
		holder.unread_msg_number.setVisibility(View.GONE);
		holder.wran_txt.setVisibility(View.GONE);
		holder.workimg.setImageBitmap(null);
		boolean hasimg = false;
		// Only type 1 loads a remote thumbnail, and type 2 shows a fixed voice picture; both need
		// a non-empty URL. Otherwise the image stays hidden, and types other than 0, 1 or 2 are
		// only logged.
		if (itemInfo.getAttachmentType() == 1) { //图片
			String url = itemInfo.getAttachmentUrl();
			if (!isNull(url)) {
				ImageLoader.getInstance().displayImage(url,
						holder.workimg, options, null);
				hasimg = true;
			}
		} else if (itemInfo.getAttachmentType() == 2) { //音频
			boolean imgvalid = !isNull(itemInfo.getAttachmentUrl());
			if (imgvalid) {
				holder.workimg
						.setImageResource(R.drawable.voice_list_img);
				hasimg = true;
			}
		} else if (itemInfo.getAttachmentType() == 0) {//纯文本
			hasimg = false;
		} else {
			Log.d("def", "3");
		}
		if(hasimg){
			holder.workimg.setVisibility(View.VISIBLE);
		}else {
			holder.workimg.setVisibility(View.GONE);
		}
			holder.workcontent.setText(getNoteContent(itemInfo));
		
		//secondcontent 在部分布局中不存在，可能为空
		if (holder.secondcontent != null) {
			// A stored second line wins. Otherwise the second row names the attachment kind, or is
			// blanked so text from a recycled row is not left behind.
			if (!isNull(itemInfo.getSecondLine())) {
				holder.secondcontent.setText(itemInfo.getSecondLine());
			} else {
				switch (itemInfo.getAttachmentType()) {
				case 1:
					holder.secondcontent.setText("[图片]");
					break;
				case 2:
					holder.secondcontent.setText("[声音]");
					break;
				default:
					holder.secondcontent.setText("");
					break;
				}
			}
		}
		//判断开头是否依次是图片、音频
		if(itemInfo.getAttachmentType()>0  && (itemInfo.getContent().startsWith("<img") || itemInfo.getContent().startsWith("<audio"))){
			boolean hastwo = false;
			Matcher matcher = Pattern
					.compile("<img src.*?/>[ ]{0,}<audio src.*?</audio>").matcher(
							itemInfo.getContent());
			if (matcher.find()) {
				// find may report a pair further into the content, so only a match at the very
				// start counts.
				if (matcher.start() == 0) {
					holder.workcontent.setText("[图片]");
					if (holder.secondcontent != null) {
						holder.secondcontent.setText("[声音]");
					}
					hastwo = true;
				}
			}
			if (!hastwo) {
				matcher = Pattern.compile(
						"<audio src.*?</audio>[ ]{0,}<img src.*?/>").matcher(
						itemInfo.getContent());
				if (matcher.find()) {
					if (matcher.start() == 0) {
						holder.workcontent.setText("[声音]");
						if (holder.secondcontent != null) {
							holder.secondcontent.setText("[图片]");
						}
						hastwo = true;
					}
				}
			}

			// 连续图片
			if (!hastwo) {
				matcher = Pattern.compile(
						"<img src.*?/>[ ]{0,}<img src.*?/>").matcher(
						itemInfo.getContent());
				if (matcher.find()) {
					if (matcher.start() == 0) {
						holder.workcontent.setText("[图片]");
						if (holder.secondcontent != null) {
							holder.secondcontent.setText("[图片]");
						}
						hastwo = true;
					}
				}
			}

			// 连续语音
			if (!hastwo) {
				matcher = Pattern.compile(
						"<audio src.*?</audio>[ ]{0,}<audio src.*?</audio>").matcher(
						itemInfo.getContent());
				if (matcher.find()) {
					if (matcher.start() == 0) {
						holder.workcontent.setText("[声音]");
						if (holder.secondcontent != null) {
							holder.secondcontent.setText("[声音]");
						}
						hastwo = true;
					}
				}
			}
		}
		
		// Keeps characters 5 through 15 of the deal time, so that string must be at least 16
		// characters long or subSequence throws.
		holder.time.setText(itemInfo.getDealTime().subSequence(5, 16));
		holder.alarmimg.setVisibility(View.GONE);// 闹钟
		holder.repeatimg.setVisibility(View.GONE);// 重复
		holder.doname.setVisibility(View.GONE);
		holder.multiimg.setVisibility(View.GONE);
		holder.multi_acceptnum.setVisibility(View.GONE);
		holder.task_status2.setVisibility(View.GONE);
		holder.guantoplay.setVisibility(View.GONE);

		// The top line shows only on the first row, and the bottom spacer only on the last.
		if (index == 0) {
			holder.topline.setVisibility(View.VISIBLE);
		} else {
			holder.topline.setVisibility(View.GONE);
		}
		if (position==getCount()-1) {
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.bottomview.setVisibility(View.GONE);
		}
		// Tagging work_lay with the note lets the one shared click listener know which row was
		// tapped.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setOnLongClickListener(longlistener);
		holder.work_lay.setTag(itemInfo);
	}

	/**
	 * 获取记事内容（不包含图片，语音）
	 */
	private String getNoteContent(NoteInfo n) {
		// Strips the attachment tags from the content. When only whitespace is left, a label for
		// attachment type 1, 2 or 3 is returned instead; other types return that whitespace
		// unchanged.
		String content = NoteAttachmentUtils
				.clearAttachmentsNoteContent(n.getContent());

		if (isNull(content.trim())) { // 当记事内容为空时显示
			switch (n.getAttachmentType()) {
			case 1:
				content = "[图片]";
				break;
			case 2:
				content = "[声音]";
				break;
			case 3:
				content = "[附件]";
				break;

			default:
				break;
			}
		}
		return content;
	}

	/**
	 * Inflates the layout for the given view type without a parent and stores a new ViewHolder as
	 * its tag; an unknown type returns null.
	 */
	private View get(int type) {
		View v = null;
		switch (type) {
			case VIEWTYPE_DO_WORK_TWO: {
				ViewHolder holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.daywork_twoline_new, null);
				findView(holder, v);
				v.setTag(holder);
			}
			break;
			case VIEWTYPE_DO_WORK_THREE: {
				ViewHolder holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(R.layout.daywork_threeline_new, null);
				findView(holder, v);
				v.setTag(holder);

			}
			break;
			default:
				break;
		}
		return v;
	}

	/**
	 * Each child view is looked up once per inflated row. An id absent from a layout leaves its
	 * field null, which is why secondcontent is null-checked before use.
	 */
	private void findView(ViewHolder holder, View v) {
		holder.icon_type = (ImageView) v.findViewById(R.id.icon_type);
		holder.msg_bg = v.findViewById(R.id.msg_bg);
		holder.unread_msg_number = (TextView) v
				.findViewById(R.id.unread_msg_number);
		holder.wran_txt = (TextView) v.findViewById(R.id.wran_txt);
		holder.workimg = (ImageView) v.findViewById(R.id.workimg);
		holder.workcontent = (TextView) v.findViewById(R.id.workcontent);
		holder.secondcontent = (TextView) v.findViewById(R.id.secondcontent);
		holder.time = (TextView) v.findViewById(R.id.time);
		holder.alarmimg = (ImageView) v.findViewById(R.id.alarmimg);
		holder.repeatimg = (ImageView) v.findViewById(R.id.repeatimg);
		holder.doname = (TextView) v.findViewById(R.id.doname);
		holder.multiimg = (ImageView) v.findViewById(R.id.multiimg);
		holder.multi_acceptnum = (TextView) v
				.findViewById(R.id.multi_acceptnum);
		holder.task_status2 = (TextView) v.findViewById(R.id.task_status2);
		holder.bottomview = v.findViewById(R.id.bottomview);
		holder.topline = v.findViewById(R.id.topline);
		holder.guantoplay = v.findViewById(R.id.guantoplay);
		holder.moreguantxt = (TextView) v.findViewById(R.id.moreguantxt);
		holder.work_lay = v.findViewById(R.id.work_lay);
	}

	/**
	 * Holds the child views of one row, filled by findView and read by setData_note.
	 */
	private static class ViewHolder {
		ImageView icon_type;
		View msg_bg;
		TextView unread_msg_number;
		TextView wran_txt;
		ImageView workimg; 
		TextView workcontent; //文本内容
		TextView secondcontent;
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
		View work_lay;

	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			// The tag was set in setData_note, so it is the row's NoteInfo. The note id is sent as
			// a string, together with fixed entry and type extras.
			NoteInfo itemwork = (NoteInfo) arg0.getTag();
			intent.setClass(mContext, NoteActivity.class);
			intent.putExtra("entry", "1");
			intent.putExtra("nId", String.valueOf(itemwork.id));
			intent.putExtra("type", "3");
			mContext.startActivity(intent);
		}
	};

	/** 长按事件监听 **/
	private View.OnLongClickListener longlistener;

}
