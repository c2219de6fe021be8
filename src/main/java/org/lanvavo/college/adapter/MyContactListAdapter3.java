/*
 * Binds a list of PbUser contacts to rows of listitem_mycontact3 in a list view and puts a
 * first-letter pinyin header above each new group. getView reuses a recycled row or builds one
 * through get, which caches the row's child views in a ViewHolder under tag R.id.TAG. setData and
 * setDataText then fill that row from the user at the position. Each row shows either the loaded
 * avatar image or a colored oval with the last two characters of the nickname, picked from the uid
 * or the phone number. The listener from setItemLisener is attached to every row's infolay.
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
import xtom.frame.view.XtomListView;

public class MyContactListAdapter3 extends XtomAdapter {

	/**
	 * Kept by reference, so the caller's order drives the header grouping: each letter gets one
	 * header only if rows are sorted by pinyin.
	 */
	private ArrayList<PbUser> userList;
	private View.OnClickListener yaoqclicklistener;
	private View.OnClickListener itemlistener;
	private View.OnClickListener addclicklistener;
	private int size;
	/**
	 * Avatar options: headtest placeholder while loading, for an empty URI and on failure, RGB_565
	 * decoding, memory and disk caching, and corners rounded by 6 pixels.
	 */
	DisplayImageOptions options;// 头像option

	private XtomListView mListView;
	private int list_type;

	public MyContactListAdapter3(Context context, ArrayList<PbUser> list,
			XtomListView mListView, int list_type) {
		super(context);
		this.mListView = mListView;
		this.list_type = list_type;
		setList(list);
		// 头像
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setList(ArrayList<PbUser> list) {
		userList = list;
		if (userList == null)
			size = 0;
		else
			size = userList.size();
	}
	public void setyaoqlisener(View.OnClickListener yaoqclicklistener) {
		this.yaoqclicklistener = yaoqclicklistener;
	}
	public void setaddlisener(View.OnClickListener addclicklistener) {
		this.addclicklistener = addclicklistener;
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
		// A new row is inflated only when none is recycled; a recycled row already holds its
		// ViewHolder under R.id.TAG, which setData reads back.
		if (convertView == null) {
			convertView = get(commentType);
		}
		PbUser user = userList.get(position);
		setData(commentType, convertView, user, position);
		// The plain tag and keyed tags are stored apart, so tagging the row with the user leaves
		// the ViewHolder under R.id.TAG in place.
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
				R.layout.listitem_mycontact3, null);
		ViewHolder viewHolder = new ViewHolder();
		findViewText(viewHolder, convertView);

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
		// Stores the current position on the row under R.id.index, overwriting the one from any
		// earlier bind.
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

		// Each visibility below is set in both branches because a recycled row still shows the
		// state of the user it held before.
		viewHolder.name.setText(user.getPhone_nickname());
		if (position == getCount() - 1) {
			viewHolder.bottom_view.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bottom_view.setVisibility(View.GONE);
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
			// Example: uid 1234 gives 1234 % 10 = 4, so bg_oval_4; uid 0 with a phone ending in 7
			// gives bg_oval_7. The phone must then be non-empty and end in a digit, or substring
			// or parseInt throws.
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
			// Keeps the last two characters: ABCD has length 4, so substring(2) gives CD; names of
			// one or two characters are shown whole.
			int len = nickname.length();
			if (len > 2) {
				len = len - 2;
				nickname = nickname.substring(len);
			}
			viewHolder.avatar_name.setText(nickname);

		}

		// 要跟踪的对象
		viewHolder.avator.setTag(R.id.TAG, user);
		viewHolder.infolay.setTag(user);
		viewHolder.infolay.setOnClickListener(itemlistener);
		// The keyed infolay flag is reset to false on each bind, so a value set for a previous
		// user does not carry over.
		viewHolder.infolay.setTag(R.id.infolay, false);

		String firstword = null;
		// The header shows when the first pinyin letter differs from the previous row's; position
		// 0 has no previous row and always shows it. Example: previous li and current liu both
		// start with l, so it is hidden. Every pinyin must be non-empty or substring(0, 1) throws.
		if (position > 0) {
			firstword = userList.get(position - 1).getPinyin().substring(0, 1);
		}
		String firstword2 = user.getPinyin().substring(0, 1);
		if (firstword != null && firstword.equals(firstword2)) {
			viewHolder.first_word_layout.setVisibility(View.GONE);
		} else {
			viewHolder.first_word_layout.setVisibility(View.VISIBLE);
			viewHolder.first_word.setText(firstword2);
		}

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

		View infolay;
		
		View first_word_layout;
		TextView first_word;
	}

	/**
	 * Each lookup runs once per inflated row; the casts need these ids to be ImageViews and
	 * TextViews in listitem_mycontact3.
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
		
		viewHolder.first_word_layout = convertView.findViewById(R.id.pinyin_first_word);
		viewHolder.first_word = (TextView) convertView.findViewById(R.id.first_word_tx);
	}
}
