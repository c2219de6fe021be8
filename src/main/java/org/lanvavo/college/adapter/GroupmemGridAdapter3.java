/*
 * Binds a list of CallUser entries to grid cells, one per entry. getView inflates a cell through
 * get only when none is recycled, storing its child views in a ViewHolder tag, and setData fills
 * the cell on each call. Entries with an avatar show it through the activity's oval loader; others
 * show a colored oval picked by the last digit of uid, with the last two nickname characters
 * inside. The caption is the note name whose uid matches, else the nickname, and each cell keeps
 * its CallUser under R.id.TAG for the click listener.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.CallUser;
import org.lanvavo.college.entity.NoteName;

import xtom.frame.BaseAdapter;

public class GroupmemGridAdapter3 extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CallUser> users;
	private BaseActivity mActivity;
	private View.OnClickListener imglistener;
	private ArrayList<NoteName> note_names;

	public GroupmemGridAdapter3(Context context, List<CallUser> cm) {
		mContext = context;
		users = cm;
		// The context must be a BaseActivity because avatar loading is delegated to it; any other
		// Context throws ClassCastException here.
		mActivity = (BaseActivity) mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUsers(List<CallUser> cm) {
		users = cm;
	}

	public void setImgListener(View.OnClickListener l) {
		imglistener = l;
	}

	public void setnote_names(ArrayList<NoteName> l) {
		note_names = l;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells instead of an exception.
		return (users == null ? 0 : users.size());
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			// Recycled cells keep the ViewHolder set in get, so inflation happens only for new
			// ones.
			convertView = get(type);
		}
		setData(position, type, convertView, users.get(position));
		return convertView;
	}

	private View get(int type) {
		View row = mInflater.inflate(R.layout.listitem_gallery_team3, null);
		ViewHolder holer = new ViewHolder();
		holer.mImage = (ImageView) row.findViewById(R.id.imageview);
		holer.name = (TextView) row.findViewById(R.id.name);
		holer.color_avatar = row.findViewById(R.id.color_avatar);
		holer.color_img = (ImageView) row.findViewById(R.id.color_img);
		holer.avatar_name = (TextView) row.findViewById(R.id.avatar_name);
		row.setTag(holer);
		return row;
	}

	private void setData(int position, int type, View view, CallUser dt) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (!isNull(dt.getavatar())) {
			holder.mImage.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			mActivity.loadImageOval(dt.getavatar(), R.drawable.headtest, holder.mImage);
		} else {
			holder.mImage.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// uid must be non-null, non-empty and end in a digit: null throws NullPointerException
			// at length, empty makes substring(-1) throw, and a non-digit makes parseInt throw.
			// For example uid "3016" gives "6" and bg_oval_6.
			String userid = dt.getuid();
			int ll = userid.length();
			userid = userid.substring(ll - 1);
			int endstr = Integer.parseInt(userid);
			switch (endstr) {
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
			// nickname must be non-null here; longer names keep their last two characters, e.g.
			// "ABCDE" shows "DE".
			String name = dt.getnickname();
			ll = name.length();
			if (ll > 2) {
				name = name.substring(ll - 2);
			}

			holder.avatar_name.setText(name);
		}

		String name = dt.getnickname();
		// Matching uses uid, the same id that picked the color; the first matching note wins.
		if (note_names != null && note_names.size() > 0) { // 显示备注修改过来的
			for (NoteName item_note : note_names) {
				if (item_note.getuid().equals(dt.getuid())) {
					name = item_note.getnote_name();
					break;
				}
			}
		}
		// 显示备注名
		holder.name.setText(name);
		// The shared imglistener gets the entry from this keyed tag, rewritten on each bind so
		// recycled cells report the entry they show now.
		view.setTag(R.id.TAG, dt);
		view.setOnClickListener(imglistener);
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView name;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

}
