/*
 * Backs a member picker whose rows carry a selection mark. list_type picks the row click: 0 passes
 * the click to the listener from setoneclickListener, and 1 toggles the user in userselList.
 * userselList is the caller's own list, which the adapter edits in place. A row is marked when its
 * client id matches any entry in userselList. Toggling skips the filtered user and, with
 * hide_noactive set, inactive users, and it adds nothing once maxnum entries are selected. Setters
 * only affect rows drawn or clicked after they are called.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class GroupMemselAdapter2 extends XtomAdapter {
	private Activity mActivity;
	private ArrayList<SimpleUser> userList;
	/**
	 * Selected users, shared by reference with the caller; mulsellistener adds and removes entries
	 * directly.
	 */
	private ArrayList<SimpleUser> userselList;
	private ArrayList<NoteName> note_names;
	private XtomListView mListView;
	DisplayImageOptions options;

	/**
	 * size follows the list size after the constructor and setList, while getCount reads the list
	 * itself.
	 */
	private int size = 0, list_type = 0;
	/**
	 * filterUserid is a client id whose row cannot be toggled.
	 */
	private String filterUserid, myuserid;
	/**
	 * The cap checked before adding a selection; it is 100 unless setMaxNum gives a positive
	 * value.
	 */
	private int maxnum;
	private boolean hide_noactive = false;
	private OnClickListener oneOnClickListener;

	public GroupMemselAdapter2(Context context, ArrayList<SimpleUser> userList,
			XtomListView listView, int list_type) {
		super(context);
		this.userList = userList;
		mActivity = (Activity) context;
		this.mListView = listView;
		// 0 or 1 chooses the row click handler in setData_2; any other value sets none.
		this.list_type = list_type;
		if (userList == null)
			size = 0;
		else
			size = userList.size();

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		maxnum = 100;
	}
	public void setfilterUserid(String filterUserid) {
		this.filterUserid = filterUserid;
	}
	public void sethide_noactive(boolean hide_noactive) {
		this.hide_noactive = hide_noactive;
	}
	public void setList(ArrayList<SimpleUser> list) {
		this.userList = list;
		if (userList == null)
			size = 0;
		else
			size = userList.size();
	}
	public void setSeledList(ArrayList<SimpleUser> list) {
		this.userselList = list;
	}
	public void setmyuserid(String myuserid) {
		this.myuserid = myuserid;
	}
	
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public void setoneclickListener(OnClickListener oneOnClickListener) {
		this.oneOnClickListener = oneOnClickListener;
	}

	/**
	 * Zero or negative values are ignored, and the previous cap stays.
	 */
	public void setMaxNum(int maxnum) {
		if (maxnum > 0)
			this.maxnum = maxnum;
	}

	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = 0;
		View view = null;
		// type is passed along, but get and setDataText build the same row whatever its value.
		type = getItemViewType(position);
		if (convertView != null) {
			view = convertView;
		} else {
			view = get(type);
		}
		SimpleUser mi = userList.get(position);
		setData_2(type, view, mi, position);
		// R.id.TAG holds the user for mulsellistener, while the holder sits in the untagged slot.
		view.setTag(R.id.TAG, mi);
		return view;
	}

	// 单行
	private View get(int type) {
		// Rows use listitem_lianxi_groupchat and are inflated without a parent.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_lianxi_groupchat, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		view.setTag(holder);
		return view;
	}

	private void setData_2(int type, View view, SimpleUser mi, int position) {
		ViewHolder2 holder = (ViewHolder2) view.getTag();
		setDataText(holder, mi, type, position);
		view.setTag(R.id.index, position);
		// The position is stored under R.id.index for whichever click listener is set.
		if (list_type == 0)
			view.setOnClickListener(oneOnClickListener);
		else if (list_type == 1)
			view.setOnClickListener(mulsellistener);
	}

	private void setDataText(ViewHolder2 holder, SimpleUser mi, int type,
			int position) {
		// A matching remark only changes the shown name; the user object is left unchanged.
		String group_note = mi.getNickname();
		if (note_names != null && note_names.size() > 0) {
			for (NoteName noti : note_names) {
				if (noti.getuid().equals(mi.getClient_id())) {
					group_note = noti.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(group_note);
		
		// admin_flag 1 shows the company_gunali badge, 2 shows company_creater, and any other
		// value hides it.
		int admin_flag = mi.getadmin_flag();
		if(admin_flag==1){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		
		}else if(admin_flag==2){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		}else{
			holder.guanli_img.setVisibility(View.GONE);
		}

		// view_emp shows only on the first row, and the last row shows lastimg and bottomview
		// instead of lineimg. Both branches run because rows are recycled.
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

		String uid = mi.getusercode();
		int is_activated = mi.getis_activated();
		// An activated user with a code shows the chat button and mid_line while the code text
		// stays hidden; anyone else shows the fallback label and hides both.
		if (!isNull(uid) && is_activated != 0) {
			String uidstr = "盯盯号: " + uid;
			holder.user_id.setText(uidstr);
			holder.user_id.setVisibility(View.GONE);
			holder.chat_btn.setVisibility(View.VISIBLE);
			holder.mid_line.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
			holder.chat_btn.setVisibility(View.GONE);
			holder.mid_line.setVisibility(View.GONE);
		}

		holder.avator.setTag(mi.getAvatar());
		holder.avator.setTag(R.id.TAG, mi);

		// An avatar URL loads through the shared options; otherwise the avatar goes INVISIBLE,
		// keeping its space, and the colored placeholder shows.
		if (!isNull(mi.getAvatar())) {
			ImageLoader.getInstance().displayImage(mi.getAvatar(), holder.avator,
					options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The color key falls back from code to mobile to client id.
			if (isNull(uid)) {
				uid = mi.getmobile();
			}
			if (isNull(uid)) {
				uid = mi.getClient_id();
			}
			// Last character of code, mobile or client id picks the color; e.g. "5532" gives
			// bg_oval_2. A non-digit ending uses its char code modulo 10, and no id gives bg_oval_0.
			char endch = isNull(uid) ? '0' : uid.charAt(uid.length() - 1);
			int endidx = Character.isDigit(endch) ? Character.digit(endch, 10) : endch % 10;

			switch (endidx) {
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

			// The last two nickname characters fill the placeholder, so a three-character nickname
			// drops its first.
			String username = mi.getNickname();
			int nkramelen = username.length();
			if (nkramelen > 2) {
				username = username.substring(nkramelen - 2);
			}

			holder.avatar_name.setText(username);

		}

		// The call and message block is always hidden in this picker, and sel_img is always made
		// visible so recycled rows are reset.
		holder.callandmsglay.setVisibility(View.GONE);

		holder.sel_img.setVisibility(View.VISIBLE);

		// Selection is matched by client id, not by object, so a separate copy of a selected user
		// still gets sel_yes. Clearing the bitmap leaves other rows unmarked.
		String uuid = mi.getClient_id();
		boolean isselstr = false;
		if (userselList != null && userselList.size() > 0) {
			Iterator<SimpleUser> uite = userselList.iterator();
			while (uite.hasNext()) {
				SimpleUser iu = uite.next();
				if (uuid.equals(iu.getClient_id())) {
					isselstr = true;
					break;
				}
			}
		}
		if (isselstr) {
			holder.sel_img.setImageResource(R.drawable.sel_yes);
		} else {
			holder.sel_img.setImageBitmap(null);
		}

	}
	

	/**
	 * Toggles a user in multi-select mode. bi counts the entries before the match, giving the
	 * index to remove: with selected ids A, B and C, clicking B stops at bi 1 and removes B.
	 * Clicks on filterUserid's row, or on an inactive user while hide_noactive is set, do nothing.
	 */
	private OnClickListener mulsellistener = new OnClickListener() {
		public void onClick(View v) {
			boolean isselstr = false;
			int bi = 0;
			SimpleUser mi = (SimpleUser) v.getTag(R.id.TAG);
			String suuid = mi.getClient_id();
			if (suuid.equals(filterUserid)
					|| (hide_noactive && mi.getis_activated() == 0)) {
				return;
			}
			if (userselList == null || userselList.size() <= 0) {
			} else {
				Iterator<SimpleUser> ite = userselList.iterator();
				while (ite.hasNext()) {
					SimpleUser iu = ite.next();
					if (suuid.equals(iu.getClient_id())) {
						isselstr = true;
						break;
					}
					bi++;
				}
			}
			// Adding stops at maxnum: with the default of 100, a click while 100 are selected adds
			// nothing, but a selected user can still be removed.
			int selNum = userselList.size();
			// The mark is changed directly on the clicked row instead of redrawing the list.
			ImageView iv_img = (ImageView) v.findViewById(R.id.sel_img);
			if (isselstr) {
				iv_img.setImageBitmap(null);
				userselList.remove(bi);
			} else if (selNum < maxnum) {
				iv_img.setImageResource(R.drawable.sel_yes);
				userselList.add(mi);
			}
		}
	};

	/**
	 * Each child is found once per inflated row; this layout must also supply mid_line.
	 */
	private void findViewText2(ViewHolder2 holder, View view) {

		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		holder.callandmsglay = (LinearLayout) view
				.findViewById(R.id.callandmsglay);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.mid_line = (ImageView) view.findViewById(R.id.mid_line);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}

	/**
	 * One holder per inflated row, kept in the row's untagged slot.
	 */
	private static class ViewHolder2 {
		TextView name, user_id;
		TextView avatar_name;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		LinearLayout callandmsglay;
		ImageView guanli_img;
		ImageButton chat_btn;
		ImageView mid_line, lineimg, lastimg;
		View bottomview;
		View color_avatar;
		ImageView color_img;

	}
}
