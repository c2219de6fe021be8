/*
 * Renders a company's members as rows on which the user fills a fixed number of manager slots. The
 * slots live in an int array of row positions supplied through setselindex, with -1 marking a free
 * slot. setDataText reads the array to draw badges, and clickindex writes it and redraws just the
 * affected on-screen row through the given XtomListView. Display names come from the application's
 * note-name list, and setDataText also writes them back into the SimpleUser and userList.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomBaseAdapter;
import xtom.frame.util.Logger;
import xtom.frame.view.XtomListView;

public class SetCompanyMemberAdapter extends XtomBaseAdapter {
	private ArrayList<SimpleUser> userList;
	DisplayImageOptions options;
	private BaseActivity mActivity;
	/**
	 * Note names are loaded once, in the constructor, from the application context.
	 */
	ArrayList<NoteName> note_names;
	/**
	 * Each entry is a row position in userList or -1, and the array length is the number of
	 * manager slots. Entries stay meaningful only while the order of userList is unchanged.
	 */
	private int[] selindexs;
	/**
	 * Used to find the visible child view for a position when a slot changes.
	 */
	private XtomListView mListView;

	public SetCompanyMemberAdapter(Context context,
			ArrayList<SimpleUser> userList, XtomListView mlistview) {
		super(context);
		this.userList = userList;
		// The context is cast to BaseActivity, so only that type may be passed.
		this.mActivity = (BaseActivity) context;
		this.mListView = mlistview;
		note_names = mActivity.getApplicationContext().getnote_names();

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public int[] getselindex() {
		return selindexs;
	}

	public void setselindex(int[] selindex) {
		this.selindexs = selindex;
	}

	@Override
	public int getCount() {

		// A null list gives zero rows.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public SimpleUser getItem(int arg0) {

		return userList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	/**
	 * Unlike the search adapter, this one keeps the holder under R.id.TAG and the user in the
	 * default tag.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = get();
		}
		SimpleUser dept = userList.get(pos);

		setData_2(view, dept, pos);// 填充数据
		view.setTag(dept);
		return view;
	}

	private View get() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_companymember_sel, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	/**
	 * 给界面填充数据 2
	 * 
	 */
	private void setData_2(View view, SimpleUser entity, int positon) {
		// The position stored under R.id.index is what the click listener reads.
		setDataText((ViewHolder2) view.getTag(R.id.TAG), entity, positon);
		view.setTag(R.id.index, positon);
		view.setOnClickListener(clicklistener);
	}

	/**
	 * 给list的item界面里的TextView填充数据
	 */
	private void setDataText(ViewHolder2 holder, SimpleUser entity, int position) {
		// A note name whose uid equals the client id replaces the nickname; it is also stored on
		// the entity and set back at the same position.
		String nickname = entity.getNickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName noteName : note_names) {
				if (noteName.getuid().equals(entity.getClient_id())) {
					nickname = noteName.getnote_name();
					entity.setnote_nickname(nickname);
					userList.set(position, entity);
					break;
				}
			}
		}
		holder.name.setText(nickname);
		// The first row shows the view_emp spacer; the last row shows lastimg and bottomview
		// instead of the divider.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		// admin_flag 2 shows the creator badge and skips the slots. Other users get the manager
		// badge and check icon only when their position is in selindexs, e.g. with {3, -1} row 3
		// shows them and row 5 does not.
		if (entity.getadmin_flag() != 2) {
			boolean if_man = false;
			for (int i : selindexs) {
				if (i == position) {
					if_man = true;
					break;
				}
			}
			if (if_man) {
				holder.sel_img.setVisibility(View.VISIBLE);
				holder.guanli_img.setImageResource(R.drawable.company_gunali);
				holder.guanli_img.setVisibility(View.VISIBLE);
			} else {
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.GONE);
			}
		} else {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		}
		// A nonzero leader_flag adds the leader badge.
		if (entity.getLeader_flag() == 0) {
			holder.leader_img.setVisibility(View.GONE);
		} else {
			holder.leader_img.setVisibility(View.VISIBLE);
			holder.leader_img.setImageResource(R.drawable.company_lead);
		}
		String user_activated_str = entity.getusercode();
		// The label is shown when the user is inactive or has no usercode.
		if (entity.getis_activated() == 0 || isNull(user_activated_str)) {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			String user_id_str ="盯盯号: " + user_activated_str;
			holder.user_id.setText(user_id_str);
			holder.user_id.setVisibility(View.GONE);
		}
		holder.avator.setTag(entity.getAvatar());
		if (!isNull(entity.getAvatar())) {
			ImageLoader.getInstance().displayImage(entity.getAvatar(), holder.avator,
					options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// Fallback chain for the color seed: usercode, then mobile, then client id.
			if (isNull(user_activated_str)) {
				user_activated_str = entity.getmobile();
			}
			if (isNull(user_activated_str)) {
				user_activated_str = entity.getClient_id();
			}

			// 按最后一位数字选择头像底色
			int color_num = Integer.parseInt(user_activated_str.substring(
					user_activated_str.length() - 1));
			// The seed's last digit picks one of ten oval backgrounds, e.g. ending in "4" gives
			// bg_oval_4.
			switch (color_num) {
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
			// Keeps the last two characters of the nickname for the placeholder.
			String avatarnick = entity.getNickname();
			int lenght = avatarnick.length();
			if (lenght > 2) {
				int j = lenght - 2;
				avatarnick = avatarnick.substring(j);
			}
			holder.avatar_name.setText(avatarnick);
		}

		holder.avator.setTag(R.id.TAG, entity);
	}

	private void findViewText2(ViewHolder2 holder, View view) {

		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		holder.leader_img = (ImageView) view.findViewById(R.id.leader_img);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.color_avatar = view
				.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view
				.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view
				.findViewById(R.id.avatar_name);
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reads the position that setData_2 stored on the row.
			int index = (Integer) view.getTag(R.id.index);
			clickindex(index);
		}
	};

	/**
	 * Toggles the manager slot for a row position; it is public so callers can toggle without a
	 * click. A row whose client id matches the current user only gets a dialog.
	 */
	public void clickindex(int index) {
		SimpleUser user = this.getItem(index);
		if (user.getClient_id().equals(mActivity.getCurrentUser().getId())) {
			mActivity.showAskDialog("不能选择自己！");
			return;
		}
		// A row's child index is its position minus the first visible position, e.g. position 12
		// with 10 first gives child 2. Off-screen rows return null, so only the array changes and
		// getView draws them later.
		int fistItemPosition = mListView.getFirstVisiblePosition();
		boolean ifcheck = false;
		// ii counts slots checked before a match, so on a match it is that slot's index.
		int ii = 0;
		if (selindexs != null) {
			for (int i : selindexs) {
				if (i == index) {
					ifcheck = true;
					break;
				}
				ii++;
			}
		}

		if (!ifcheck) {
			// -1 表示空位
			boolean if_can = false;
			int jj = 0;
			// The first -1 slot takes the position; when none is free, a limit dialog is shown
			// instead.
			for (int i : selindexs) {
				if (i == -1) {
					if_can = true;
					break;
				}
				jj++;
			}
			if (if_can) {
				Logger.debug("set leader", index + "==>" + fistItemPosition);
				View view = mListView.getChildAt(index - fistItemPosition);
				if (view != null) {
					ViewHolder2 holder2 = (ViewHolder2) view
							.getTag(R.id.TAG);
					holder2.sel_img.setVisibility(View.VISIBLE);
					holder2.guanli_img.setImageResource(R.drawable.company_gunali);
					holder2.guanli_img.setVisibility(View.VISIBLE);
				}
				selindexs[jj] = index;
			} else {
				mActivity.showAskDialog("管理员人数达到上限！");
			}
		} else {
			View view = mListView.getChildAt(index - fistItemPosition);
			if (view != null) {
				ViewHolder2 holder2 = (ViewHolder2) view
						.getTag(R.id.TAG);

				holder2.sel_img.setVisibility(View.INVISIBLE);
				holder2.guanli_img.setVisibility(View.GONE);
			}

			// Writing -1 frees the slot for the next selection.
			selindexs[ii] = -1;
		}

	}

	/**
	 * viewHolder
	 * 
	 */
	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		ImageView guanli_img;
		ImageView leader_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

}
