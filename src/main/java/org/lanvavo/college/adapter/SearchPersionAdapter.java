/*
 * Binds a list of SimpleUser records to rows of a contact-picking list. Each row shows a name, an
 * activation label, and either a loaded avatar or a colored placeholder holding the last two
 * characters of the nickname. Behavior depends on the list_type given at construction, and only
 * mode 2 makes row clicks toggle entries in the caller-supplied userselList and notify
 * MyChangeSelListener. Callers set shared state through setters (selection, present ids, filtered
 * ids, message, hide flag, maximum). In mode 2 setuserselList must be called before rows are drawn
 * or clicked, because both the drawing and the click code iterate it.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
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
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.XtomBaseAdapter;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class SearchPersionAdapter extends XtomBaseAdapter {
	/**
	 * Rows shown; getView indexes it directly by position.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Selection shared with the caller; the click listener adds and removes entries in place, so
	 * the caller sees every change.
	 */
	private ArrayList<SimpleUser> userselList;
	/**
	 * Client ids that cannot be picked; clicking one shows a toast instead of toggling.
	 */
	private ArrayList<String> filterUidList;
	/**
	 * Toast text for a filtered id other than the current user's; nothing is shown when isNull
	 * reports it empty.
	 */
	private String filter_sel_str;
	DisplayImageOptions options;
	private Activity mActivity;
	/**
	 * When true, clicks on users whose is_activated is 0 are ignored.
	 */
	private boolean hide_noactive;
	private MyChangeSelListener mylistener;
	/**
	 * Cached row count set only in the constructor and setList; getCount returns it, so changing
	 * userList in place does not change the count until setList is called again.
	 */
	private int lianxisize = 0;
	/**
	 * Ids already present; their rows get the sel_have_new icon, their clicks are ignored, and
	 * their count is added to the selection when checking maxnum.
	 */
	private ArrayList<String> haved_ids;
	/**
	 * Display mode: 2 enables selection icons and the click listener, while 0, 1 and 3 draw plain
	 * rows.
	 */
	private int list_type;
	/**
	 * In mode 2 a value of 1 hides the selection icon; clicks still toggle.
	 */
	private int choiceType = 0;
	/**
	 * Current user's id, read from Prefs under "userId"; it picks the fixed self-selection toast.
	 */
	private String myuid;
	/**
	 * Limit on selected plus present users, defaulting to 100.
	 */
	private int maxnum;

	/**
	 * The context is cast to Activity, so an Activity must be passed. The image options use the
	 * headtest drawable while loading, for empty URLs and on failure, and cache in memory and on
	 * disk with rounded corners of radius 6.
	 */
	public SearchPersionAdapter(Context context,
			ArrayList<SimpleUser> userList, int list_type,int type) {
		super(context);
		this.userList = userList;
		this.mActivity = (Activity) context;
		this.list_type = list_type;
		this.choiceType = type;
		if (userList == null) {
			lianxisize = 0;
		} else {
			lianxisize = userList.size();
		}

		this.myuid = Prefs.getString(context, "userId");
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		this.maxnum = 100;
	}

	/**
	 * Use this rather than changing the list in place, because it also refreshes the cached count;
	 * null yields zero rows.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	if (userList == null) {
			lianxisize = 0;
		} else {
			lianxisize = userList.size();
		}
	}

	public void setuserselList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;
	}

	public void setSeledListener(MyChangeSelListener mylistener) {
		this.mylistener = mylistener;
	}

	public void setfilterUserid(ArrayList<String> filterUidList) {
		this.filterUidList = filterUidList;
	}

	public void setfilter_sel_str(String filter_sel_str) {
		this.filter_sel_str = filter_sel_str;
	}

	public void setHavedUserId(ArrayList<String> haved_ids) {
		this.haved_ids = haved_ids;
	}

	public void sethide_noactive(boolean hide_acitve) {
		this.hide_noactive = hide_acitve;
	}

	/**
	 * Zero or negative values are ignored, e.g. setMaxNum(0) keeps the previous limit.
	 */
	public void setMaxNum(int maxnum) {
		if (maxnum > 0) {
			this.maxnum = maxnum;
		}

	}

	@Override
	public int getCount() {

		return lianxisize;
	}

	/**
	 * The row's user is reachable through the R.id.TAG tag set in getView.
	 */
	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	/**
	 * Recycled views keep their ViewHolder1 in the default tag; the user is stored under R.id.TAG
	 * so the click listener can read it back.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = get();
		}
		SimpleUser dept = userList.get(pos);

		setData_1(view, dept, pos);// 填充数据
		view.setTag(R.id.TAG, dept);
		return view;
	}

	/**
	 * Inflates without a parent and stores the holder in the default tag, where setData_1 reads
	 * it.
	 */
	private View get() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_sea_lianxi, null);
		ViewHolder1 holder = new ViewHolder1();
		findViewText1(holder, view);
		view.setTag(holder);
		return view;
	}

	/**
	 * 给界面填充数据
	 * 
	 */
	private void setData_1(View view, SimpleUser entity, int positon) {
		setDataText((ViewHolder1) view.getTag(), entity, positon);
		// The position is kept under R.id.index on the row view.
		view.setTag(R.id.index, positon);
		if (list_type == 0) {
		} else if (list_type == 1) {
		} else if (list_type == 2) {
			view.setOnClickListener(mulsellistener);
		} else if (list_type == 3) {
		}

	}

	/**
	 * 给list的item界面里的TextView填充数据
	 */
	private void setDataText(ViewHolder1 holder, SimpleUser entity, int position) {
		holder.view_top.setVisibility(View.GONE);
		// A note nickname, when present, replaces the plain nickname.
		if (this.isNull(entity.getnote_nickname())) {
			holder.name.setText(entity.getNickname());
		} else {
			holder.name.setText(entity.getnote_nickname());
		}
		// The last row shows lastimg in place of the divider lineimg.
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}

		// usercode is also the first seed for the placeholder color below.
		String user_activated_str = entity.getusercode();
		if (entity.getis_activated() == 0) {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			// The "未激活" text is set and shown only when inactive and the view is hidden otherwise.
			holder.user_id.setVisibility(View.GONE);
		}

		// The avatar view carries both the URL and the user as tags.
		holder.avator.setTag(entity.getAvatar());
		holder.avator.setTag(R.id.TAG, entity);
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
			// The seed's last character is parsed as a digit that selects one of ten oval
			// backgrounds, e.g. a seed ending in "7" gives bg_oval_7.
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
			// Keeps the last two characters, e.g. "abcd" becomes "cd"; names of one or two
			// characters are shown whole.
			String avatarnick = entity.getNickname();
			int lenght = avatarnick.length();
			if (lenght > 2) {
				int j = lenght - 2;
				avatarnick = avatarnick.substring(j);
			}
			holder.avatar_name.setText(avatarnick);
		}

		// Modes 0, 1 and 3 show no selection UI.
		if (list_type == 0 || list_type == 1) {

		} else if (list_type == 2) {
			if (choiceType == 1) {
				holder.sel_img.setVisibility(View.GONE);
			}else{
				holder.sel_img.setVisibility(View.VISIBLE);
			}
			// Selection is matched by client id, so a different SimpleUser object with the same id
			// counts as selected.
			String userid = entity.getClient_id();
			boolean ifcheck = false;
			for (SimpleUser sel_user : userselList) {
				if (userid.equals(sel_user.getClient_id())) {
					ifcheck = true;
					break;
				}
			}
			boolean ifhave = false;
			if (haved_ids != null && haved_ids.size() > 0) {
				for (String id : haved_ids) {
					if (userid.equals(id)) {
						ifhave = true;
						break;
					}
				}
			}
			// A present id wins over selection: sel_have_new is shown even if the user is also in
			// userselList.
			if (ifhave) {
				holder.sel_img.setImageResource(R.drawable.sel_have_new);
			} else {
				if (ifcheck) {
					holder.sel_img.setImageResource(R.drawable.sel_yes_new);
				} else {
					holder.sel_img.setImageResource(R.drawable.sel_no_new);
				}
			}
		} else if (list_type == 3) {
		}
	}

	/**
	 * Looks up each child view once per inflated row so later binds skip findViewById.
	 */
	private void findViewText1(ViewHolder1 holder, View view) {

		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.view_top = view.findViewById(R.id.view_top);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.color_avatar = view
				.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view
				.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view
				.findViewById(R.id.avatar_name);
	}

	/**
	 * viewHolder
	 * 
	 */
	private static class ViewHolder1 {

		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_top;
		ImageView lineimg;
		ImageView lastimg;
		/**
		 * Placeholder container shown instead of avator when the user has no avatar URL.
		 */
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	// 多选监听
	private View.OnClickListener mulsellistener = new View.OnClickListener() {

		// Checks run in order: present ids return silently, filtered ids show a toast, inactive
		// users return when hide_noactive is set, and anyone else is toggled.
		@Override
		public void onClick(View view) {
			// Reads the user that getView stored on this row.
			SimpleUser dept = (SimpleUser) view
					.getTag(R.id.TAG);
			String userid = dept.getClient_id();
			boolean ifcheck = false;
			if (haved_ids != null && haved_ids.size() > 0) {
				for (String id : haved_ids) {
					if (userid.equals(id)) {
						ifcheck = true;
						break;
					}
				}
			}
			if (ifcheck) {
				return;
			}
			ifcheck = false;
			if (filterUidList != null && filterUidList.size() > 0) {
				for (String id : filterUidList) {
					if (userid.equals(id)) {
						ifcheck = true;

						break;
					}
				}
			}
			if (ifcheck) {
				// Picking oneself gives a fixed message; other filtered ids show filter_sel_str.
				if (userid.equals(myuid)) {
					ToastUtils.showLongToast(mContext, "不能选择自己!");
				} else {
					if (!isNull(filter_sel_str)) {
						ToastUtils.showLongToast(mContext, filter_sel_str);
					}
				}
				return;
			}
			// Both branches toggle the same way; this one first rejects inactive users.
			if (hide_noactive) {
				if (dept.getis_activated() == 0) {
					return;
				}else{
					ifcheck = false;
					int ii = 0;
					for (int i = 0; i < userselList.size(); i++) {
						SimpleUser bean = userselList.get(i);
						if (userid.equals(bean.getClient_id())) {
							ifcheck = true;
							ii = i;
							break;
						}
					}
					// Only the clicked row's icon is updated directly; no data-set change is
					// signalled.
					ImageView sel_img = (ImageView) view
							.findViewById(R.id.sel_img);
					if (ifcheck) {
						sel_img.setImageResource(R.drawable.sel_no_new);
						// ii is the index found by the search above, so the matching entry is
						// removed.
						userselList.remove(ii);
					} else {
						int total_num_all = 0;
						if (haved_ids != null) {
							total_num_all = haved_ids.size();
						}
						// With maxnum 100 and 3 present ids, the icon turns on while 96 or fewer
						// are selected (99 < 100) and stays unchanged at 97 (100 is not below
						// 100).
						if (userselList.size() + total_num_all < maxnum) {
							sel_img.setImageResource(R.drawable.sel_yes_new);
						}
						userselList.add(dept);
						// ii becomes the index of the new entry so the listener can locate it.
						ii = userselList.size() - 1;
					}
					// The listener receives true and the new index on add, or false and the
					// removed index on removal.
					if (mylistener != null) {
						mylistener.oneUserSel(!ifcheck, ii);
					}
				}
			}else{
				ifcheck = false;
				int ii = 0;
				for (int i = 0; i < userselList.size(); i++) {
					SimpleUser bean = userselList.get(i);
					if (userid.equals(bean.getClient_id())) {
						ifcheck = true;
						ii = i;
						break;
					}
				}
				ImageView sel_img = (ImageView) view
						.findViewById(R.id.sel_img);
				if (ifcheck) {
					sel_img.setImageResource(R.drawable.sel_no_new);
					userselList.remove(ii);
				} else {
					int total_num_all = 0;
					if (haved_ids != null) {
						total_num_all = haved_ids.size();
					}
					if (userselList.size() + total_num_all < maxnum) {
						sel_img.setImageResource(R.drawable.sel_yes_new);
					}
					userselList.add(dept);
					ii = userselList.size() - 1;
				}
				if (mylistener != null) {
					mylistener.oneUserSel(!ifcheck, ii);
				}
			}
		}
	};
}
