/*
 * Binds a list of WorkChange records to rows inflated from listitem_workchange, each showing a
 * display name, a converted time, content and an avatar. getView inflates a row only when ListView
 * offers none to recycle and keeps the row's ViewHolder under the R.id.TAG key. setDataText then
 * refills every widget for the row's position. The display name comes from the optional note_names
 * list when a matching uid is found, and otherwise from the record's own nickname. Rows without an
 * avatar URL get a colored oval and the last two characters of the nickname instead of a network
 * image.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkChange;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class WorkChangeAdapter extends XtomAdapter {
	DisplayImageOptions options;
	private ArrayList<WorkChange> changelist;
	private ArrayList<NoteName> note_names;

	public WorkChangeAdapter(Context context, ArrayList<WorkChange> changelist) {
		super(context);
		this.changelist = changelist;
		// Shared by every row: headtest stands in while loading, for an empty URI and on failure.
		// RGB_565 uses two bytes per pixel instead of four, and images are rounded with a radius
		// of 6 and cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Keeps the caller's list reference itself and does not refresh, so the caller must call
	 * notifyDataSetChanged for the rows to update.
	 */
	public void setList(ArrayList<WorkChange> changelist) {
		this.changelist = changelist;
	}

	/**
	 * Replaces the remark list that setDataText consults; a null or empty list leaves every row on
	 * its own nickname.
	 */
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		return changelist == null ? 0 : changelist.size();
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
		int type = getItemViewType(position);
		if (convertView == null) convertView = get(type);
		WorkChange item = changelist.get(position);
		setData(type, convertView, item, position);
		// The untagged tag holds the record while the holder stays under the R.id.TAG key, so the
		// two sit side by side on the same view.
		convertView.setTag(item);
		return convertView;
	}

	private View get(int type) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_workchange, null);
		ViewHolder holder = new ViewHolder();
		findViewText(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData(int type, View convertView, WorkChange item, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		setDataText(holder, item, type, position);
		convertView.setTag(R.id.index, position);
	}

	private void setDataText(ViewHolder holder, WorkChange item, int type, int position) {
		// Only the first row shows the top spacer; the else branch is needed because a recycled
		// first-row view would otherwise keep it visible.
		if (position == 0) holder.topview.setVisibility(View.VISIBLE);
		else holder.topview.setVisibility(View.GONE);
		String nick_name = item.getnickname();
		if (note_names != null && note_names.size() > 0) {
			// The first note whose uid equals the record's uid wins; for example, a note with uid
			// "42" and note_name "Team lead" renders "Team lead" for a record from uid "42".
			for (NoteName note_name : note_names) {
				if (note_name.getuid().equals(item.getuid())) {
					nick_name = note_name.getnote_name();
					break;
				}
			}
		}
		holder.owener_name.setText(nick_name);
		String time = item.getcreate_time();
		time = BaseUtil.TransTime(time);
		holder.send_time.setText(time);
		if (!isNull(item.getavatar())) {// 通过网络获取头像
			ImageLoader.getInstance().displayImage(item.getavatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {// 通过自定义颜色头像显示
			// INVISIBLE rather than GONE keeps the image slot's space, and each branch sets both
			// views so a recycled row does not show two avatars.
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String item_userCode = item.getusercode();
			// The last digit of the user code picks the color; an empty code throws
			// StringIndexOutOfBounds and a letter picks none. Code "1023" picks
			// bg_oval_3.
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
			String item_nickname = item.getnickname();
			int count = item_nickname.length();
			// Keeps only the last two characters: "Alice" (length 5) becomes substring(3), which
			// is "ce". Names of one or two characters are shown whole.
			if (count > 2) item_nickname = item_nickname.substring(count - 2);
			holder.avatar_name.setText(item_nickname);
		}
		holder.content_txt.setText(item.getcontent());
	}

	private void findViewText(ViewHolder holder, View view) {
		holder.topview = view.findViewById(R.id.topview);
		holder.avator = ((ImageView) view.findViewById(R.id.avator));
		holder.owener_name = ((TextView) view.findViewById(R.id.owener_name));
		holder.send_time = ((TextView) view.findViewById(R.id.send_time));
		holder.content_txt = ((TextView) view.findViewById(R.id.content_txt));
		holder.userinfolay = ((RelativeLayout) view.findViewById(R.id.userinfolay));
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = ((ImageView) view.findViewById(R.id.color_img));
		holder.avatar_name = ((TextView) view.findViewById(R.id.avatar_name));
	}

	private static class ViewHolder {
		public View topview;
		public ImageView avator;
		public TextView owener_name, send_time;
		public TextView content_txt;
		public RelativeLayout userinfolay;
		public View color_avatar;
		public ImageView color_img;
		public TextView avatar_name;
	}
}
