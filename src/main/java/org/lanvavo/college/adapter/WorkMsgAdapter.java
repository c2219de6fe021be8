/*
 * Lists WorkMsg notifications in rows from listitem_work_msg, groups them under date headers and
 * opens the related task when a row is tapped. getView inflates a row only when none is recycled.
 * setData then refills the holder kept under R.id.TAG, derives the time and the date from
 * create_time, and picks a network or colored avatar. Each row's untagged tag is set to its
 * WorkMsg so the shared click listener can read it back and start TaskInfoActivity with its
 * task_id. The adapter holds the caller's own list reference and reads it directly on every bind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.WorkMsg;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class WorkMsgAdapter extends XtomAdapter{
	private BaseActivity activity;
	private List<WorkMsg> workinfos;
	private XtomListView listView;
	DisplayImageOptions options;
	/**
	 * Offset from list position to list index; at 0 the two are the same.
	 */
	private final static int First_item_index = 0;

	public WorkMsgAdapter(Context context, List<WorkMsg> workinfos, XtomListView messageListView) {
		super(context);
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) context;
		this.workinfos = workinfos;
		this.listView = messageListView;
		// The same placeholder, rounded-corner and caching settings apply to every avatar in the
		// list.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	@Override
	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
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
		// Every row uses the one layout, so any recycled view can be refilled as any position.
		if (convertView == null) convertView = get(0);
		setData(convertView, position);
		return convertView;
	}

	private void setData(View convertView, int i) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		int index = i + First_item_index;
		// 最后一条显示底部视图
		if (index == workinfos.size() - 1) holder.lastview.setVisibility(View.VISIBLE);
		else holder.lastview.setVisibility(View.GONE);

		WorkMsg item = workinfos.get(index);
		holder.sendname.setText(item.nickname);
		// create_time must be at least 16 characters long. For a yyyy-MM-dd HH:mm:ss layout,
		// characters 11 to 15 give HH:mm here, and characters 0 to 9 give the day below.
		String send_time = item.create_time.substring(11, 16);
		holder.sendtime.setText(send_time);
		holder.sendcontent.setText(item.content);
		holder.workcontent.setText("#" + item.title + "#");
		String create_time = item.create_time.substring(0, 10);
		// The date header appears on the first row and wherever the day differs from the previous
		// row's; with days A, A, B the headers show on rows 0 and 2 only. Only neighbours are
		// compared, so same-day rows separated by another day each get a header.
		if (i == 0) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(create_time);
		} else {
			String old_create_time = workinfos.get(i - 1 + First_item_index).create_time.substring(0, 10);
			if (old_create_time.equals(create_time)) {
				holder.date.setVisibility(View.GONE);
			} else {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(create_time);
			}
		}
		if (!isNull(item.avatar)) {// 通过网络获取头像
			ImageLoader.getInstance().displayImage(item.avatar, holder.avatar, options, null);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {// 通过自定义颜色头像显示
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String item_userCode = item.usercode;
			// An empty usercode falls back to from_uid, so the color is then taken from the sender
			// uid.
			if (isNull(item_userCode)) item_userCode = item.from_uid;
			// The final digit picks the color, e.g. uid "5827" selects bg_oval_7; a letter picks none.
			int code = Character.digit(item_userCode.charAt(item_userCode.length() - 1), 10);
			switch (code) {
			case 0:
				holder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}
			String item_nickname = item.nickname;
			int count = item_nickname.length();
			// Shows the last two characters of the nickname, so "Robert" becomes "rt".
			if (count > 2) item_nickname = item_nickname.substring(count - 2);
			holder.avatar_name.setText(item_nickname);
		}
		// The listener and tag are set on every bind, so a recycled view always opens the message
		// it now shows.
		convertView.setOnClickListener(itemclicklistener);
		convertView.setTag(item);
	}

	private View get(int type) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_work_msg, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.date = ((TextView) convertView.findViewById(R.id.date));
		holder.sendname = ((TextView) convertView.findViewById(R.id.sendname));
		holder.sendtime = ((TextView) convertView.findViewById(R.id.sendtime));
		holder.sendcontent = ((TextView) convertView.findViewById(R.id.sendcontent));
		holder.workcontent = ((TextView) convertView.findViewById(R.id.workcontent));
		holder.avatar = ((ImageView) convertView.findViewById(R.id.avatar));
		holder.lastview = convertView.findViewById(R.id.lastview);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = ((ImageView) convertView.findViewById(R.id.color_img));
		holder.avatar_name = ((TextView) convertView.findViewById(R.id.avatar_name));
	}

	private static class ViewHolder {
		public TextView date, sendname, sendtime, sendcontent, workcontent;
		public ImageView avatar;
		public View lastview;
		public View color_avatar;
		public ImageView color_img;
		public TextView avatar_name;
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the WorkMsg that setData stored as the row's tag and passes its task_id
			// under the "work_id" extra.
			WorkMsg item = (WorkMsg) v.getTag();
			Intent gotoWorkinfo = new Intent(mContext, TaskInfoActivity.class);
			gotoWorkinfo.putExtra("work_id", item.task_id);
			mContext.startActivity(gotoWorkinfo);
		}
	};

}
