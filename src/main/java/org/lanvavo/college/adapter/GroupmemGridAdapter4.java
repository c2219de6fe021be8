/*
 * Shows at most maxnum group members from a list of UidInfo as grid cells. getCount caps the list
 * at maxnum, getView inflates a cell through get when none is recycled, and setData binds the
 * entry, reading its public fields directly. get picks a larger cell layout when bigger_avatar is
 * set. Entries with an avatar load it through the activity; others get a colored oval from the
 * last digit of uid plus the last two nickname characters. The caption prefers a note name matched
 * on uid, and the cell keeps its entry under R.id.TAG for imglistener.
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
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.UidInfo;

import xtom.frame.BaseAdapter;

public class GroupmemGridAdapter4 extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<UidInfo> users;
	private BaseActivity mActivity;
	private View.OnClickListener imglistener;
	private ArrayList<NoteName> note_names;
	/**
	 * Upper bound on cells: getCount returns the smaller of list size and maxnum, so later entries
	 * are never bound, e.g. 12 users with maxnum 8 give 8 cells showing the first eight.
	 */
	private int maxnum;
	/**
	 * Read only in get, when a cell is inflated, so it has to be set before the grid builds its
	 * cells; recycled cells keep the layout they were built with.
	 */
	private boolean bigger_avatar = false;
	public GroupmemGridAdapter4(Context context, List<UidInfo> cm, int max) {
		mContext = context;
		users = cm;
		maxnum = max;
		// The context must be a BaseActivity; image loading calls go through this cast.
		mActivity = (BaseActivity) mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUsers(List<UidInfo> cm) {
		users = cm;
	}

	public void setImgListener(View.OnClickListener l) {
		imglistener = l;
	}

	public void setnote_names(ArrayList<NoteName> l) {
		note_names = l;
	}
	
	public void setbigger_avatar(boolean b) {
		bigger_avatar = b;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (users == null) {
			size = 0;
		} else {
			size = users.size();
			if (size > maxnum) {
				size = maxnum;
			}
		}
		return size;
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
			convertView = get(type);
		}
		setData(position, type, convertView, users.get(position));
		return convertView;
	}

	private View get(int type) {
		View row;
		// listitem_gallery_team4 is used for bigger avatars and listitem_gallery_team3 otherwise;
		// the holder lookups below are the same for both.
		if (bigger_avatar) {
			row = mInflater.inflate(R.layout.listitem_gallery_team4, null);
		} else {
			row = mInflater.inflate(R.layout.listitem_gallery_team3, null);
		}
		ViewHolder holer = new ViewHolder();
		holer.mImage = (ImageView) row.findViewById(R.id.imageview);
		holer.name = (TextView) row.findViewById(R.id.name);
		holer.color_avatar = row.findViewById(R.id.color_avatar);
		holer.color_img = (ImageView) row.findViewById(R.id.color_img);
		holer.avatar_name = (TextView) row.findViewById(R.id.avatar_name);
		row.setTag(holer);
		return row;
	}

	private void setData(int position, int type, View view, UidInfo dt) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (!isNull(dt.avatar)) {
			holder.mImage.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			mActivity.loadImageround_all(dt.avatar, R.drawable.headtest, holder.mImage);
		} else {
			holder.mImage.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// uid must be non-null, non-empty and end in a digit, or length, substring or parseInt
			// throws; e.g. uid "2045" gives 5 and bg_oval_5.
			String userid = dt.uid;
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
			// nickname must be non-null; a name longer than two characters shows only its last
			// two, e.g. "ABCD" gives "CD".
			String name = dt.nickname;
			ll = name.length();
			if (ll > 2) {
				name = name.substring(ll - 2);
			}

			holder.avatar_name.setText(name);
		}

		String name = dt.nickname;
		// The first NoteName whose uid equals this entry's uid supplies the caption; otherwise the
		// nickname remains.
		if (note_names != null && note_names.size() > 0) { // 显示备注修改过来的
			for (NoteName item_note : note_names) {
				if (item_note.getuid().equals(dt.uid)) {
					name = item_note.getnote_name();
					break;
				}
			}
		}
		// 显示备注名
		holder.name.setText(name);
		// The keyed tag is rewritten on every bind, so imglistener always receives the entry
		// currently shown in a recycled cell.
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
