/*
 * Backs a list of users in which tapping a row selects or deselects that user in a selection list
 * supplied by the caller, up to a maximum count. getView inflates or reuses a row, binds it
 * through setDataText, and tags the row with its user so the click listener can find it.
 * setDataText shows a note name or the nickname, an avatar image or a coloured circle with
 * trailing name characters, and a tick taken from the selection list. Rows only become clickable
 * when list_type is 2. setSeledList must be called before any row is bound, because setDataText
 * iterates that list.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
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
import java.util.Iterator;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.BaseListAdapter;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

public class GroupMemselAdapter3 extends BaseListAdapter {
	private Activity mActivity;
	private ArrayList<SimpleUser> userList;

	/**
	 * Only the value 2 attaches the selection click listener in setData_2; any other value gives
	 * rows that react to no taps.
	 */
	private int list_type = 0;

	DisplayImageOptions options;

	DisplayImageOptions options2;
	private boolean creat_team = false;
	private String myuserid;
	/**
	 * Ids in this list are refused with a toast when tapped.
	 */
	private ArrayList<String> filterUidList;// 需要过滤生选择的用户ID，

	/**
	 * A tapped user with this id is always ignored; if the id is also in filterUidList, the toast
	 * says the user cannot pick themselves.
	 */
	private String filterUserid = null;// 需要过滤生选择的用户ID，

	private ArrayList<NoteName> note_names;

	/**
	 * When true, taps on users whose is_activated is 0 do nothing.
	 */
	private boolean hide_noactive;

	private static class ViewHolder2 {
		TextView avatar_name;
		ImageView avator;
		ImageView lineimg;
		ImageView lastimg;
		TextView name;
		View bottomview;

		ImageView sel_img;

		View color_avatar;
		ImageView color_img;

	}

	public GroupMemselAdapter3(Context context, ArrayList<SimpleUser> userList, XtomListView mListView, int list_type) {
		super(context);
		this.userList = userList;
		this.mActivity = (Activity) context;
		this.list_type = list_type;

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Shows the headtest drawable while loading, for an empty URI and on failure, caches in
		// memory and on disk, and rounds corners by 6.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

		// Default cap of 100 selected users until setMaxNum supplies a positive value.
		this.maxnum = 100;

	}
	
	public void setfilterUserid(String filterUserid) {
		this.filterUserid = filterUserid;
	}
	public void sethide_noactive(boolean hide_noactive) {
		this.hide_noactive = hide_noactive;
	}
	
	public void setzhuanlisener(android.view.View.OnClickListener onClickListener) {

	}

	public void setaddlisener(android.view.View.OnClickListener onClickListener) {

	}

	public void setdellisener(android.view.View.OnClickListener onClickListener) {

	}

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	
	public void setfilterUserids(ArrayList<String> filterUidList) {
		this.filterUidList = filterUidList;
	}
	

	/**
	 * The adapter adds and removes entries in this caller-owned list in place, so the caller sees
	 * every change.
	 */
	private ArrayList<SimpleUser> userselList;
	private MyChangeSelListener mylistener;

	public void setSeledList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;
	}

	public void setSeledListener(MyChangeSelListener change) {
		this.mylistener = change;
	}

	public void setmyuserid(String userid) {
		this.myuserid = userid;
	}

	public void setcreat_team(boolean creat_team) {
		this.creat_team = creat_team;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	private int maxnum;

	public void setMaxNum(int num) {
		// Zero or negative values are ignored and the previous cap stays.
		if (num > 0) {
			this.maxnum = num;
		}
	}

	private View.OnClickListener mulsellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The user comes from the R.id.TAG tag that getView sets on every row it binds.
			SimpleUser suser = (SimpleUser) v.getTag(R.id.TAG);
			String userid = suser.getClient_id();
			// Checks run in order: filter list with a toast, then the filter id silently, then
			// inactive users, then the caller's own id while creating a team.
			if (filterUidList != null) {
				for (String s : filterUidList) {
					if (userid.equals(s)) {
						if (userid.equals( filterUserid)) {
							ToastUtils.showLongToast(mContext, "不能选择自己!");
						} else {
							ToastUtils.showLongToast(mContext, "已被选为审批人，不能重复选择");
						}
						return;
					}
				}
			}
			if (userid.equals(filterUserid)) {
				return;
			}
			if(hide_noactive&&suser.getis_activated() == 0){//隐藏未激活用户
				return;
			}
			if (creat_team && userid.equals(myuserid)) {
				return;
			}
			boolean sel = true;// 默认添加
			ImageView sel_img = (ImageView) v.findViewById(R.id.sel_img);

			// indexx ends at the matching entry's position, or at the list size if there is no
			// match.
			int indexx = 0;
			Iterator<SimpleUser> iterator = userselList.iterator();
			boolean find = false;
			while (iterator.hasNext()) {
				SimpleUser dbinf = iterator.next();
				if (userid.equals(dbinf.getClient_id())) {
					sel = false;
					find = true;
					break;
				}
				indexx++;
			}

			// A removal reports the index the entry had before removal; with three selected and a
			// match at the second, the listener gets (false, 1).
			if (find) {
				sel_img.setImageBitmap(null);
				userselList.remove(indexx);
			} else {// 添加到集合
				// Once the list is full, for example 100 of 100, the tap changes nothing and the
				// listener is not called.
				if (userselList.size() >= maxnum) {
					return;
				}
				sel_img.setImageResource(R.drawable.sel_yes);
				userselList.add(suser);
				// New users go at the end, so the reported index is the new size minus one.
				indexx = userselList.size() - 1;
			}

			// The first argument is true for an addition and false for a removal.
			if (mylistener != null) {
				mylistener.oneUserSel(sel, indexx);
			}

		}
	};

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		View view = null;
		int type = getItemViewType(position);
		// A recycled view still carries the ViewHolder that get stored as its default tag.
		if (convertView == null) {
			view = get(type);
		} else {
			view = convertView;
		}
		SimpleUser object = null;
		object = userList.get(position);
		setData_2(type, view, object, position);
		// Setting the tag on each bind keeps a recycled row pointing at the user it now shows.
		view.setTag(R.id.TAG, object);
		return view;
	}

	private View get(int type) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_lianxi_groupsel, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, v);
		v.setTag(holder);

		return v;

	}

	private void setData_2(int type, View convertView, SimpleUser obj, int position) {
		ViewHolder2 holder = (ViewHolder2) convertView.getTag();
		setDataText(holder, obj, type, position);
		// Stores the row's position under R.id.index next to the user tag.
		convertView.setTag(R.id.index, Integer.valueOf(position));

		if (list_type != 0) {
			if (list_type == 2) {
				convertView.setOnClickListener(mulsellistener);
			}
		}
	}

	private void setDataText(ViewHolder2 holder, SimpleUser obj, int type, int positon) {
		String name = obj.getNickname();
		// A note name replaces the nickname; the first note whose uid matches the client id wins.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName nn : note_names) {
				if (nn.getuid().equals(obj.getClient_id())) {
					name = nn.getnote_name();
					break;
				}
			}
		}
		holder.name.setText(name);
		// The last row shows lastimg and bottomview and hides the divider; every other row does
		// the reverse.
		if (positon == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.lastimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.GONE);
		}

		String avator = obj.getAvatar();
		String usercode = obj.getusercode();
		// The avatar view carries the URL as its default tag and the user under R.id.TAG.
		holder.avator.setTag(obj.getAvatar());
		holder.avator.setTag(R.id.TAG, obj);
		if (!isNull(avator)) {
			ImageLoader.getInstance().displayImage(obj.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from usercode to mobile number to client id.
			if(isNull(usercode)){
				usercode = obj.getmobile();
			}
			if(isNull(usercode)){
				usercode = obj.getClient_id();
			}
			// the last digit of the code picks the background colour
			int num = Character.digit(usercode.charAt(usercode.length() - 1), 10);
			// Character.digit returns -1 for a non-digit, which hits default and leaves whatever
			// image color_img already had; a code ending in 7 picks bg_oval_7.
			switch (num) {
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

			String n = obj.getNickname();
			int m = n.length();
			// Keeps the last two characters, so a four-character nickname shows only its final
			// two; names of two or fewer characters show whole.
			if (m > 2) {
				n = n.substring(m - 2);
			}
			holder.avatar_name.setText(n);

		}

		holder.sel_img.setVisibility(View.VISIBLE);

		String userid = obj.getClient_id();
		boolean sel = false;
		// Selection is matched by client id, so a different SimpleUser object with the same id
		// still shows the tick.
		Iterator<SimpleUser> iterator = userselList.iterator();
		while (iterator.hasNext()) {
			SimpleUser dbinf = iterator.next();
			if (userid.equals(dbinf.getClient_id())) {
				sel = true;
				break;
			}
		}
		// Both branches set the image, so a recycled row never keeps the previous user's tick.
		if (sel) {
			holder.sel_img.setImageResource(R.drawable.sel_yes);
		} else {
			holder.sel_img.setImageBitmap(null);
		}

	}

	private void findViewText2(ViewHolder2 holder, View v) {
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.avator = (ImageView) v.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) v.findViewById(R.id.sel_img);
		holder.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		holder.bottomview = v.findViewById(R.id.bottomview);
		holder.color_avatar = v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}
}
