/*
 * Fills a grid of group members from a list of SimpleUser, one cell per user. getView inflates a
 * cell only when no recycled one is offered, through get, which keeps the cell's child views in a
 * ViewHolder tag, and setData binds the user on every call. A cell shows the user's avatar image,
 * or, when there is none, a colored oval chosen by the last digit of the mobile number or user
 * code, with the last two nickname characters in it. The caption prefers a note name from
 * note_names matched on client id, and each cell carries its user under R.id.TAG for imglistener.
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
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseAdapter;

public class GroupmemGridAdapter2 extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * setUsers only swaps this reference and does not redraw anything by itself.
	 */
	private List<SimpleUser> users;
	private BaseActivity mActivity;
	private View.OnClickListener imglistener;
	private ArrayList<NoteName> note_names;

	public GroupmemGridAdapter2(Context context, List<SimpleUser> cm) {
		mContext = context;
		users = cm;
		// The context must be a BaseActivity, since every avatar load goes through it; any other
		// Context fails this cast with ClassCastException.
		mActivity = (BaseActivity) mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUsers(List<SimpleUser> cm) {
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
		// A null list gives an empty grid instead of an exception.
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
			// A recycled convertView already carries the ViewHolder that get stored, so only new
			// cells are inflated.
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

	private void setData(int position, int type, View view, SimpleUser dt) {
		// This is the holder stored with setTag(Object), which is separate from the keyed R.id.TAG
		// slot written at the end of this method.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (!isNull(dt.getAvatar())) {
			holder.mImage.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			mActivity.loadImageround(dt.getAvatar(), R.drawable.headtest, holder.mImage);
		} else {
			holder.mImage.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String userid = "";
			// Users not yet activated (is_activated 0) are colored by mobile number, others by
			// user code; for example a code ending in 7 gets bg_oval_7.
			if (dt.getis_activated() == 0) {
				userid = dt.getmobile(); // 0未激活
			} else {
				userid = dt.getusercode();
			}

			if (userid != null) {
				int ll = userid.length();
				// An empty id leaves endstr at 0, so that user gets bg_oval_0; a last character
				// that is not a digit makes parseInt throw NumberFormatException.
				int endstr = 0;
				if (ll > 0) {
					userid = userid.substring(ll - 1);
					endstr = Integer.parseInt(userid);
				}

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
			}
			String name = dt.getNickname(); // 面板默认不显示备注

			if (!isNull(name)) {
				int ll = name.length();
				// Keeps only the last two characters, e.g. a four-character nickname "ABCD" shows
				// "CD" in the oval, while one- or two-character names show whole.
				if (ll > 2) {
					name = name.substring(ll - 2);
				}
				holder.avatar_name.setText(name);
			} else {
				holder.avatar_name.setText("");
			}
		}

		String name = dt.getNickname();
		// The first note name whose uid equals the user's client id replaces the nickname in the
		// caption; with no list or no match the nickname stays.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName item_note : note_names) {
				if (item_note.getuid().equals(dt.getClient_id())) {
					name = item_note.getnote_name();
					break;
				}
			}
		}
		// 显示备注名
		holder.name.setText(name);
		// imglistener reads the bound user from this keyed tag, and it is rewritten on every bind
		// so a recycled cell reports its current user.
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
