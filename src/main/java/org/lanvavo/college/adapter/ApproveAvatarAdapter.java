/*
 * Binds a list of user avatars, optionally followed by one extra add item. When hasaddimg is set,
 * getItemCount counts one slot more than userList, and onBindViewHolder treats that last position
 * as the add item and every earlier position as a userList entry. Users with no avatar URL, or
 * with is_added 100, get a colored circle holding the last two characters of their name instead of
 * a loaded image. Clicks on either kind of item go to the registered OnItemClickLitener with the
 * item's current layout position.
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

public class ApproveAvatarAdapter extends
		RecyclerView.Adapter<ApproveAvatarAdapter.MyViewHolder> {

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

	}

	/**
	 * Must be set before items are bound; binding attaches click handlers only when a listener is
	 * already present.
	 */
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * 带有添加用户头像
	 */
	private boolean hasaddimg = true;

	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;

	DisplayImageOptions options;

	public ApproveAvatarAdapter(Context context, ArrayList<SimpleUser> userList) {
		mInflater = LayoutInflater.from(context);

		this.userList = userList;

		// 头像
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Replaces the list reference without notifying the adapter; the caller must refresh it
	 * afterward.
	 */
	public void setuserList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_approve_avatar,
				viewGroup, false));
	}

	/**
	 * Changes the item count by one, so the adapter must be refreshed after calling.
	 */
	public void sethasaddimg(boolean hasaddimg) {
		this.hasaddimg = hasaddimg;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int i) {

		int listsize = getItemCount();
		listsize--;

		// The last position is the add item only when hasaddimg is on; with no users it is the
		// only item and its arrow is hidden.
		if (hasaddimg && i == listsize) {

			if (userList == null || userList.isEmpty()) {
				holder.arrowimg.setVisibility(View.GONE);
			} else {
				holder.arrowimg.setVisibility(View.VISIBLE);
			}

			holder.mem_avatar.setImageResource(R.drawable.add_persion);

			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);

			if (mOnItemClickLitener != null) {

				holder.mem_avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The position is read at click time, so it follows later moves rather
						// than the index bound here.
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onItemClick(holder.itemView, pos);
					}
				});
			}

		} else {

			// The first user has no arrow; every later user shows one.
			if (i == 0) {
				holder.arrowimg.setVisibility(View.GONE);
			} else {
				holder.arrowimg.setVisibility(View.VISIBLE);
			}

			SimpleUser user = userList.get(i);

			holder.mem_avatar.setTag(R.id.TAG, user);

			// Text avatar for users with no avatar URL or with is_added 100; for is_added 100 the
			// name comes from getuser_nickname.
			if (isNull(user.getAvatar()) || user.getis_added() == 100) {

				holder.mem_avatar.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);

				String number_str;

				number_str = user.getusercode();
				// Color key falls back from user code to mobile to client id; if all are empty, or
				// the last char is not a digit, the first color is used.
				if (isNull(number_str)) {
					number_str = user.getmobile();
				}
				if (isNull(number_str)) {
					number_str = user.getClient_id();
				}

				// 按最后一位数字选择背景色
				int number = isNull(number_str) ? -1 : Character.digit(
						number_str.charAt(number_str.length() - 1), 10);
				if (number < 0) {
					number = 0;
				}
				// For example, a key ending in "7" picks bg_oval_7.
				switch (number) {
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
				}

				String name = user.getNickname();

				if (user.getis_added() == 100) {
					name = user.getuser_nickname();
				}

				// Names longer than two characters keep their last two: for a five-character name,
				// characters four and five are shown.
				int name_length = name.length();

				if (name_length > 2) {

					name = name.substring(name_length - 2);
				}
				holder.avatar_name.setText(name);

			} else {

				// headtest is shown while loading, for an empty URI and on failure.
				ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mem_avatar,
						options, null);

				holder.mem_avatar.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			}

			if (mOnItemClickLitener != null) {

				holder.avatarlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onItemClick(holder.itemView, pos);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {

		// With hasaddimg on and no users, the count is 1: just the add item.
		int size = userList == null ? 0 : userList.size();

		if (hasaddimg) {
			size += 1;
		}

		return size;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		View avatarlay;

		ImageView mem_avatar;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		ImageView arrowimg;

		public MyViewHolder(View view) {
			super(view);

			avatarlay = view.findViewById(R.id.avatarlay);

			mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);

			color_avatar = view.findViewById(R.id.color_avatar);
			color_img = (ImageView) view.findViewById(R.id.color_img);
			avatar_name = (TextView) view.findViewById(R.id.avatar_name);

			arrowimg = (ImageView) view.findViewById(R.id.arrowimg);

		}
	}

	/**
	 * Treats null and the empty string as missing.
	 */
	protected boolean isNull(String str) {

		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

}
