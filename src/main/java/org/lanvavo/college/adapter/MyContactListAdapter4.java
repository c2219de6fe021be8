/*
 * Binds PbUser contacts to rows of listitem_mycontact4 with no letter headers, marking the first
 * and last rows with extra views instead. getView inflates a row through get only when no recycled
 * view is given, and the row's child views are cached in a ViewHolder under tag R.id.TAG.
 * setDataText then fills the row from the user at that position. Each row shows either the avatar
 * image or a colored oval with the nickname's last two characters, chosen from the uid or the last
 * phone digit. Clicks on infolay go to the listener from setItemLisener.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import org.lanvavo.college.entity.PbUser;

import xtom.frame.XtomAdapter;

public class MyContactListAdapter4 extends XtomAdapter {

	/**
	 * Held by reference; a null list is allowed and counts as zero rows.
	 */
	private ArrayList<PbUser> userList;
	private View.OnClickListener itemlistener;
	DisplayImageOptions options;// 头像option

	public MyContactListAdapter4(Context context, ArrayList<PbUser> list) {
		super(context);
		setList(list);
		// 头像
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setList(ArrayList<PbUser> list) {
		userList = list;
	}
	
	public void setItemLisener(View.OnClickListener itemlistener) {
		this.itemlistener = itemlistener;
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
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
		int commentType = getItemViewType(position);
		// The type value is passed along, but get inflates the same layout for any type.
		if (convertView == null) {
			convertView = get(commentType);
		}
		PbUser user = userList.get(position);
		setData(commentType, convertView, user, position);
		convertView.setTag(user);
		
		return convertView;
	}

	/**
	 * 加载控件
	 * 
	 * @param type
	 * @return
	 */
	private View get(int type) {
		View convertView = null;

		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_mycontact4, null);
		ViewHolder viewHolder = new ViewHolder();
		findViewText(viewHolder, convertView);
		// Later binds of this recycled row read the holder back from this key rather than looking
		// the views up again.
		convertView.setTag(R.id.TAG, viewHolder);

		return convertView;
	}

	/****
	 * 设置值
	 * 
	 * @param type
	 * @param convertView
	 * @param info
	 * @param position
	 */
	private void setData(int type, View convertView, PbUser info, int position) {
		setDataText((ViewHolder) convertView.getTag(R.id.TAG), info, type,
				position);
		convertView.setTag(R.id.index, position);
	}

	/****
	 * 设置值
	 * 
	 * @param viewHolder
	 * @param user
	 * @param type
	 * @param position
	 */

	private void setDataText(ViewHolder viewHolder, PbUser user, int type,
			int position) {
		// top_1 appears only above row 0 and is hidden again when the row is reused further down.
		if (position == 0) {
			viewHolder.top_1.setVisibility(View.VISIBLE);
		}else {
			viewHolder.top_1.setVisibility(View.GONE);
		}
		
		viewHolder.name.setText(user.getPhone_nickname());
		// The last row swaps lineimg for lastimg and shows bottom_view. With 5 users only position
		// 4 takes this branch.
		if (position == getCount() - 1) {
			viewHolder.bottom_view.setVisibility(View.VISIBLE);
			viewHolder.lastimg.setVisibility(View.VISIBLE);
			viewHolder.lineimg.setVisibility(View.GONE);
		} else {
			viewHolder.bottom_view.setVisibility(View.GONE);
			viewHolder.lastimg.setVisibility(View.GONE);
			viewHolder.lineimg.setVisibility(View.VISIBLE);
		}

		// uid大于0时显示标示图标
		int isChance = Integer.parseInt(user.getUid());
		if (isChance > 0) {
			viewHolder.ddicon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ddicon.setVisibility(View.GONE);
		}
		boolean isshowimg = false;
		// 根据uid来判断是否有头像
		if (isChance > 0 && !isNull(user.getAvatar())) {
			isshowimg = true;// 有图像
			// 显示图片
			viewHolder.avator.setVisibility(View.VISIBLE);
			viewHolder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.avator, options,
					null);

		}
		if (!isshowimg) {// 设置成颜色
			viewHolder.avator.setVisibility(View.INVISIBLE);
			viewHolder.color_avatar.setVisibility(View.VISIBLE);

			// 对uid或电话号码取余,来获取图片背景
			int modint = 1;
			// Example: uid 57 gives 57 % 10 = 7, so bg_oval_7; uid 0 with a phone ending in 3
			// gives bg_oval_3. That phone must be non-empty and end in a digit.
			if (isChance > 0) {
				modint = isChance % 10;
			} else {
				String phone = user.getPhone_mobile();
				int strlen = phone.length();
				modint = Integer.parseInt(phone.substring(strlen - 1));
			}

			switch (modint) {
			case 0:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				viewHolder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}

			// 设置名称
			String nickname = user.getPhone_nickname();
			// A four-character nickname such as WXYZ becomes YZ; one or two characters stay whole.
			int len = nickname.length();
			if (len > 2) {
				len = len - 2;
				nickname = nickname.substring(len);
			}
			viewHolder.avatar_name.setText(nickname);

		}

		// 要跟踪的对象
		viewHolder.avator.setTag(R.id.TAG, user);
		// The listener can read the tapped user from infolay's plain tag, while its keyed flag is
		// reset to false.
		viewHolder.infolay.setTag(user);
		viewHolder.infolay.setOnClickListener(itemlistener);
		viewHolder.infolay.setTag(R.id.infolay, false);

	}

	/******************************************************************************/
	/*********
	 * 以下是查找控件
	 ********/
	/*******************************************************************************/

	private static class ViewHolder {
		TextView name;
		ImageView avator;
		ImageView ddicon;
		ImageView lineimg;
		ImageView lastimg;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		View bottom_view;// 下方线

		View top_1;// 顶部1

		View infolay;
	}

	/**
	 * The casts require these ids to be ImageViews and TextViews in listitem_mycontact4.
	 */
	private void findViewText(ViewHolder viewHolder, View convertView) {
		viewHolder.name = ((TextView) convertView
				.findViewById(R.id.list_member_name));
		viewHolder.avator = ((ImageView) convertView
				.findViewById(R.id.list_member_img));
		viewHolder.ddicon = ((ImageView) convertView.findViewById(R.id.ddicon));

		viewHolder.lineimg = ((ImageView) convertView.findViewById(R.id.lineimg));
		viewHolder.lastimg = ((ImageView) convertView.findViewById(R.id.lastimg));

		viewHolder.color_avatar = convertView.findViewById(R.id.color_avatar);
		viewHolder.color_img = ((ImageView) convertView.findViewById(R.id.color_img));
		viewHolder.avatar_name = ((TextView) convertView.findViewById(R.id.avatar_name));

		viewHolder.bottom_view = convertView
				.findViewById(R.id.bottom_view);

		viewHolder.infolay = convertView.findViewById(R.id.infolay);
		
		viewHolder.top_1= convertView.findViewById(R.id.top_1);
	}
}
