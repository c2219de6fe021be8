/*
 * Shows user avatars in a RecyclerView. A user with an avatar URL gets an image loaded through
 * Universal Image Loader. Otherwise the row shows a colored oval chosen from the user's id,
 * labeled with the last two characters of the user's name. setavatar_size picks the item layout
 * when holders are created, and an optional OnItemClickLitener receives clicks and long clicks
 * with the row's current layout position. setuserList only swaps the list reference, so the view
 * changes after the adapter is notified.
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

public class AvatarAdapter extends
		RecyclerView.Adapter<AvatarAdapter.MyViewHolder> {

	private LayoutInflater mInflater;

	private ArrayList<SimpleUser> userList;
	
	/**
	 * One options object for every row: the headtest drawable while loading, for an empty URI and
	 * on failure. Images are cached in memory and on disk and drawn with corner radius 6.
	 */
	DisplayImageOptions options;

	public AvatarAdapter(Context context, ArrayList<SimpleUser> userList) {
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
	}

	/**
	 * Read during binding, so it reaches only the rows bound after it is set.
	 */
	private OnItemClickLitener mOnItemClickLitener;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * The default 0 falls through to the 32 layout in onCreateViewHolder.
	 */
	private int avatar_size = 0;
	public void setavatar_size(int avatar_size){
		this.avatar_size = avatar_size;
	}

	public void setuserList(ArrayList<SimpleUser> userList){
		this.userList = userList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int itemid;
		// Only exactly 55 or 36 select their own layouts, and any other value uses the 32 layout.
		// Holders already created keep their layout, so set the size before the list first lays
		// out.
		if(avatar_size == 55){
			itemid = R.layout.item_avatar_55;
		}else if(avatar_size == 36){
			itemid = R.layout.item_avatar_36;
		}else{
			itemid = R.layout.item_avatar_32;
		}
		MyViewHolder holder = new MyViewHolder(mInflater.inflate(itemid,
				parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {

		final SimpleUser info = userList.get(position);
		// Keeps the bound user on the avatar view under R.id.TAG, so code holding that view can
		// recover the user.
		holder.mem_avatar.setTag(R.id.TAG, info);
		String avatar = info.getAvatar();
		if(!isNull(avatar)){
			ImageLoader.getInstance().displayImage(avatar, holder.mem_avatar, options, null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			// INVISIBLE rather than GONE keeps the image view's space, so the colored oval takes
			// the same footprint.
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The id falls back from usercode to mobile to client id, and the one it ends on must
			// be non-empty for charAt below.
			String id = info.getusercode();
			if(isNull(id)){
				id = info.getmobile();
			}
			if(isNull(id)){
				id = info.getClient_id();
			}
			
			// The last character of the id picks one of ten ovals. For a digit, as in
			// "138…7", it gives bg_oval_7. A non-digit picks an oval by its char code.
			char last = id.charAt(id.length()-1);
			int count = Character.digit(last, 10) >= 0 ? Character.digit(last, 10) : last % 10;
			switch(count){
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
			
			String avatar_name = "";
			String user_nickname = info.getuser_nickname();
			// A non-empty user_nickname is preferred over getNickname.
			if(!isNull(user_nickname)){
				avatar_name = info.getuser_nickname();
			}else{
				avatar_name = info.getNickname();
			}

			// Keeps the last two characters; "abcde" has length 5, so start is 3 and "de" is
			// shown, while names of two characters or fewer show whole.
			int start = 0;
			int name_len = avatar_name.length();
			if(name_len > 2){
				start = name_len - 2;
			}
			avatar_name = avatar_name.substring(start); 

			holder.avatar_name.setText(avatar_name);
		}

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read at click time, so it reflects the current layout rather
					// than the position at bind time.
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false leaves the long press unconsumed, so the view may also
					// deliver a normal click on release.
					return false;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Unlike the approval adapters, this count has no null guard, so userList must be non-null
		// once the list is laid out.
		return userList.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		public MyViewHolder(View view) {
			super(view);
			mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);
			color_avatar = view.findViewById(R.id.color_avatar);
			color_img = (ImageView) view.findViewById(R.id.color_img);
			avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		}
	}
	
	/**
	 * Treats null and the empty string alike; a string of spaces counts as present.
	 */
	protected boolean isNull(String value){
		if(value == null || "".equals(value)){
			return true;
		}
		return false;
	}

}
