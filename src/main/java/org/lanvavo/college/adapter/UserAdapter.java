/*
 * Shows SimpleUser entries in item_userqd rows, each with either a loaded avatar image or a
 * coloured placeholder carrying up to two characters of a name, plus a selection mark on the row
 * at sel_pos. The shown name prefers the note nickname over the plain nickname and is trimmed by
 * BaseUtil.getString_max6. Clicks and long clicks reach an OnItemClickLitener, if one was set,
 * with the holder's current layout position. setSel_pos and setuserList only store values; the
 * caller must refresh the view for them to show.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	/**
	 * -1 means no row is selected, since positions start at 0.
	 */
	private int sel_pos = -1;
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * Built once and shared by every row: the headtest drawable while loading, for an empty URI
	 * and on failure, cached in memory and on disk, with rounded corners.
	 */
	DisplayImageOptions options;

	public UserAdapter(Context mContext, ArrayList<SimpleUser> userList) {
		mInflater = LayoutInflater.from(mContext);
		this.userList = userList;

		// The 4.5dp radius is converted to pixels so the corners look the same on screens of any
		// density.
		int radius = BaseUtil.dip2px(mContext, 4.5f);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(radius))// 是否设置为圆角，弧度为多少
				.build();
	}

	public void setOnItemClickLitener(
			OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setSel_pos(int sel_pos) {
		this.sel_pos = sel_pos;
	}

	public void setuserList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		ImageView selimg;
		TextView nametxt;

		public MyViewHolder(View itemView) {
			super(itemView);
			mem_avatar = (ImageView) itemView.findViewById(R.id.mem_avatar);
			color_avatar = itemView.findViewById(R.id.color_avatar);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			selimg=(ImageView) itemView.findViewById(R.id.selimg);
			nametxt=(TextView) itemView.findViewById(R.id.nametxt);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new MyViewHolder(mInflater.inflate(
				R.layout.item_userqd, viewGroup, false));
	}
	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		SimpleUser up = userList.get(position);
		// A null or empty note nickname falls back to getNickname.
		String nick = !isNull(up.getnote_nickname()) ? up.getnote_nickname() : up.getNickname();
		nick = BaseUtil.getString_max6(nick, true);
		holder.nametxt.setText(nick);
		// The user record rides on the avatar view under R.id.TAG.
		holder.mem_avatar.setTag(R.id.TAG, up);
		if (!isNull(up.getAvatar())) {
			ImageLoader.getInstance().displayImage(up.getAvatar(), holder.mem_avatar, options, null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			// INVISIBLE rather than GONE keeps the avatar's space in the layout while the coloured
			// placeholder shows in its place.
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String usercode = up.getusercode();
			if (isNull(usercode)) {
				usercode = up.getmobile();
			}
			if (isNull(usercode)) {
				usercode = up.getClient_id();
			}
			// Picks one of ten colours from the last character of usercode, mobile or client id,
			// whichever is first non-empty; e.g. "13800000007" gives 7. A non-digit picks
			// none, and it throws if all three are empty.
			int index = Character.digit(usercode.charAt(usercode.length() - 1), 10);
			// When index is -1 no case matches, so color_img keeps whatever drawable the reused
			// holder last showed.
			switch (index) {
			case 0:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_0);
				break;
			case 1:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_1);
				break;
			case 2:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_2);
				break;
			case 3:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_3);
				break;
			case 4:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_4);
				break;
			case 5:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_5);
				break;
			case 6:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_6);
				break;
			case 7:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_7);
				break;
			case 8:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_8);
				break;
			case 9:
				holder.color_img.setImageResource(R.drawable.bg_oval_2_9);
				break;
			}
			// The placeholder text uses user_nickname, not note_nickname, falling back to the
			// nickname; only the last two characters are kept, so "Robert" shows "rt" and a
			// two-letter name is shown whole.
			String ptd = up.getuser_nickname();
			ptd = !isNull(ptd) ? ptd : up.getNickname();
			int nickcount = ptd.length();
			if (nickcount > 2)
				ptd = ptd.substring(nickcount - 2);
			holder.avatar_name.setText(ptd);
		}
		// Set both ways on every bind so a reused holder does not keep the mark from another
		// position.
		if (sel_pos==position) {
			holder.selimg.setVisibility(View.VISIBLE);
		}else {
			holder.selimg.setVisibility(View.GONE);
		}
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time rather than captured at bind time, so it
					// stays right after items move without a rebind.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false leaves the long press unconsumed, so the ordinary click can
					// still fire when the finger lifts and both callbacks may run.
					return false;
				}
			});
		}

	}
	@Override
	public int getItemCount() {
		return userList.size();
	}
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}
	/**
	 * Both callbacks receive the row's itemView and its layout position at the moment of the
	 * touch.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

}
