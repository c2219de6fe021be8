/*
 * Binds a list of SimpleUser contacts into RecyclerView rows, either as a plain contact list
 * (list_type 1) or as a selection list (list_type 2). onBindViewHolder hands each row to setData,
 * which fills in the name, the mobile, the avatar or a coloured placeholder, and the add or invite
 * buttons. In selection mode it also attaches mulsellistener to the whole row. Selection state
 * lives in userselList, a list the caller passes in through setuserselList; the click handler adds
 * to it and removes from it directly. haved_ids marks users who were chosen earlier, and
 * filterUidList marks users who cannot be picked; each toggle is reported to the
 * MyChangeSelListener.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class MyContactListRecyderAdapter extends RecyclerView.Adapter<MyContactListRecyderAdapter.MyViewHolder> {

	/**
	 * Entries are compared with client_id, or with the mobile when client_id is "0".
	 */
	private ArrayList<String> filterUidList;// 不可选择的用户id或手机号
	/**
	 * Compared only with client_id; these users cannot be toggled and are drawn with sel_have_new.
	 */
	private ArrayList<String> haved_ids;// 已经被选择的
	private View.OnClickListener yaoqclicklistener;
	private View.OnClickListener addclicklistener;

	/**
	 * Reads the SimpleUser that onBindViewHolder stored under R.id.TAG. The checks run in a fixed
	 * order: already-had ids return silently, filtered ids return with a toast, and only then is
	 * the user toggled in userselList.
	 */
	private View.OnClickListener mulsellistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser simpleuser = (SimpleUser) v.getTag(R.id.TAG);
			boolean isExit = false;
			String client_id = simpleuser.getClient_id();
			// client_id must parse as an integer, or parseInt throws NumberFormatException; a
			// value of 0 switches the matching below to the mobile number.
			int cid = Integer.parseInt(client_id);
			String mobile = simpleuser.getmobile();
			if (haved_ids != null && haved_ids.size() > 0) {
				for (String uid : haved_ids) {
					if (client_id.equals(uid)) {
						return;
					}
				}
			}
			if (filterUidList != null && filterUidList.size() > 0) {
				for (String uid : filterUidList) {
					String mcid = client_id;
					if (isNull(mcid) || "0".equals(mcid)) {
						mcid = simpleuser.getmobile();
					}
					if (mcid.equals(uid)) {
						// When the match is the signed-in user's own id, read from Prefs in the
						// constructor, a fixed toast is shown instead of filter_sel_str.
						if (client_id.equals(myuid)) {
							ToastUtils.showLongToast(mcontext, "不能选择自己!");
							return;
						}
						if (!isNull(filter_sel_str)) {
							ToastUtils.showLongToast(mcontext, filter_sel_str);
						}
						return;
					}
				}
			}
			// index counts loop positions. When the user is found, it holds the position to
			// remove; otherwise it ends equal to the list size and is reset after the add.
			int index = 0;
			for (SimpleUser uid : userselList) {
				if (cid > 0 && client_id.equals(uid.getClient_id())) {
					isExit = true;
					break;
				} else if (cid == 0 && mobile.equals(uid.getmobile())) {
					isExit = true;
					break;
				}
				index++;
			}
			// The tick is looked up from the clicked row rather than from a holder, because one
			// listener instance is shared by every row.
			ImageView sel_img = (ImageView) v.findViewById(R.id.sel_img);
			if (isExit) {
				sel_img.setImageResource(R.drawable.sel_no_new);
				// remove(int) removes by position, so index must equal the matched position; for
				// example, a match at the third entry removes index 2 and reports (false, 2).
				userselList.remove(index);
			} else {
				int sizes = userselList.size() ;
				int allnum = sizes + (haved_ids != null ? haved_ids.size()
						: 0);
				// hasRoom is true while there is still room. With 98 selected, 2
				// already had and maxnum 100, allnum is 100, so the tick is not drawn. The user is
				// still added below, and the listener still gets the add.
				boolean hasRoom = allnum < maxnum;
				if (hasRoom) {
					sel_img.setImageResource(R.drawable.sel_yes_new);
				}
				userselList.add(simpleuser);
				// The add is reported with the new last position; adding to a list of 3 reports
				// (true, 3).
				index = userselList.size() - 1;
			}
			// The listener is optional; with none set, only userselList and the tick change.
			if (mylistener != null) {
				mylistener.oneUserSel(!isExit, index);
			}
		}
	};

	/**
	 * Changed only through setMaxNum, which accepts positive values only.
	 */
	private int maxnum = 100; // 多选时最多选择人数
	private String filter_sel_str;
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	private int choiceType = 0;// 选择界面 0代表多选，1代表单选
	private int list_type;// list_type：1 通讯录列表 2 选择列表
	private ArrayList<SimpleUser> userselList;
	private MyChangeSelListener mylistener;
	DisplayImageOptions options;
	private Context mcontext;
	private String myuid;

	public MyContactListRecyderAdapter(Context context,
			ArrayList<SimpleUser> userList, int list_type, int choiceType) {
		mcontext = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		this.list_type = list_type;
		this.choiceType = choiceType;
		// Read once here, so the self-check in mulsellistener uses the id as it stood when the
		// adapter was built.
		myuid = Prefs.getString(context, "userId");
		// headtest is shown while loading, for an empty URI and on failure. RGB_565 uses 2 bytes
		// per pixel instead of 4 for ARGB_8888, and corners are rounded with radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Kept by reference and changed by mulsellistener. In selection mode it must be set before any
	 * row binds, because setDataText iterates it.
	 */
	public void setuserselList(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;
	}

	public void setSeledListener(MyChangeSelListener listener) {
		mylistener = listener;
	}

	/**
	 * Does not notify the RecyclerView; the caller must trigger a refresh.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	public void setHavedUserId(ArrayList<String> haved_ids) {
		this.haved_ids = haved_ids;
	}

	public void setyaoqlisener(View.OnClickListener yaoqclicklistener) {
		this.yaoqclicklistener = yaoqclicklistener;
	}

	public void setaddlisener(View.OnClickListener addclicklistener) {
		this.addclicklistener = addclicklistener;
	}

	public void setfilterUserid(ArrayList<String> filterUidList) {
		this.filterUidList = filterUidList;
	}

	public void setfilter_sel_str(String filter_sel_str) {
		this.filter_sel_str = filter_sel_str;
	}

	@Override
	public int getItemCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// The tag is set after setData, and mulsellistener reads it only at click time, so the
		// order does not matter for clicks.
		SimpleUser user_id = userList.get(position);
		setData(holder, user_id, position);
		View	itemView=holder.itemView;
		itemView.setTag(R.id.TAG, user_id);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.listitem_mycontact, parent, false));
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		ImageButton addbtn;
		TextView yaoqingbtn;
		TextView havetxt;
		ImageView lineimg;
		ImageView lastimg;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		public MyViewHolder(View convertView) {
			super(convertView);
			name = (TextView) convertView.findViewById(R.id.list_member_name);
			user_id = (TextView) convertView.findViewById(R.id.list_member_id);
			avator = (ImageView) convertView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
			addbtn = (ImageButton) convertView.findViewById(R.id.addbtn);
			yaoqingbtn = (TextView) convertView.findViewById(R.id.yaoqingbtn);
			havetxt = (TextView) convertView.findViewById(R.id.havetxt);
			lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
			lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
			color_avatar = convertView.findViewById(R.id.color_avatar);
			color_img = (ImageView) convertView.findViewById(R.id.color_img);
			avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
		}
	}

	private void setData(MyViewHolder holder, SimpleUser user_id, int position) {
		setDataText(holder, user_id, position);
		// Stores the bind-time position on the row.
		holder.itemView.setTag(R.id.index, position);
		if (list_type == 2) {
			holder.itemView.setOnClickListener(mulsellistener);
		}
	}

	private void setDataText(MyViewHolder holder, SimpleUser user, int position) {
		String realName = user.getuser_nickname();
		holder.name.setText(realName);
		holder.user_id.setText(user.getmobile());
		// The last row shows lastimg in place of the divider line.
		if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		String client_id = user.getClient_id();
		int cid = Integer.parseInt(client_id);
		boolean haveimg = false;
		// Contacts with a positive id show either the "have" label (is_workmate "1") or the add
		// button; others show only the invite button.
		if (cid > 0) {
			if ("1".equals(user.getis_workmate())) {
				holder.havetxt.setVisibility(View.VISIBLE);
				holder.addbtn.setVisibility(View.GONE);
				holder.yaoqingbtn.setVisibility(View.GONE);
			} else {
				holder.havetxt.setVisibility(View.GONE);
				holder.addbtn.setVisibility(View.VISIBLE);
				holder.yaoqingbtn.setVisibility(View.GONE);
			}
			// A remote avatar is loaded only when the URL is non-empty; otherwise the row falls
			// through to the coloured placeholder.
			if (!isNull(user.getAvatar())) {
				haveimg = true;
				holder.avator.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						user.getAvatar(), holder.avator,
						options, null);
			}
		} else {
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.GONE);
			holder.yaoqingbtn.setVisibility(View.VISIBLE);
		}
		if (!haveimg) {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// 按id或手机号末位选择头像底色
			int num = 0;
			if (cid > 0) {
				// The avatar colour is picked from the last digit. For example, cid 1234 gives
				// bg_oval_4. Phone-only contacts use the last character of the mobile; a non-digit
				// picks none.
				num = cid % 10;
			} else {
				String mm = user.getmobile();
				num = Character.digit(mm.charAt(mm.length() - 1), 10);
			}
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
			}
			// Keeps the last two characters, so "Alice" shows "ce"; names of two characters or
			// fewer are shown in full.
			int c = realName.length();
			if (c > 2) {
				realName = realName.substring(c - 2);
			}
			holder.avatar_name.setText(realName);
		}
		// Tags let the externally supplied listeners find the row's user through getTag().
		holder.avator.setTag(R.id.TAG, user);
		holder.addbtn.setTag(user);
		holder.yaoqingbtn.setTag(user);
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.yaoqingbtn.setOnClickListener(yaoqclicklistener);
		// Selection mode hides the action views set above, whatever state they were given.
		if (list_type == 2) {
			holder.addbtn.setVisibility(View.GONE);
			holder.yaoqingbtn.setVisibility(View.GONE);
			holder.havetxt.setVisibility(View.GONE);
			// choiceType 1 is single select, so the tick is hidden.
			if (choiceType == 1) {
				holder.sel_img.setVisibility(View.GONE);
			} else {
				holder.sel_img.setVisibility(View.VISIBLE);
			}
			String mobile = user.getmobile();
			boolean isSel = false;
			boolean isHave = false;
			// Uses the same id-or-mobile matching as mulsellistener, so the drawn tick agrees with
			// what a click will toggle.
			for (SimpleUser uid : userselList) {
				if (cid > 0 && client_id.equals(uid.getClient_id())) {
					isSel = true;
					break;
				} else if (cid == 0 && mobile.equals(uid.getmobile())) {
					isSel = true;
					break;
				}
			}
			if (haved_ids != null && haved_ids.size() > 0) {
				for (String uid : haved_ids) {
					if (client_id.equals(uid)) {
						isHave = true;
						break;
					}
				}
			}
			// Precedence: already-had beats selected, which beats unselected.
			if (isHave) {
				holder.sel_img.setImageResource(R.drawable.sel_have_new);
			} else if (isSel) {
				holder.sel_img.setImageResource(R.drawable.sel_yes_new);
			} else {
				holder.sel_img.setImageResource(R.drawable.sel_no_new);
			}
		} 
	}

	/**
	 * Returns true for null or the empty string.
	 */
	protected boolean isNull(String s) {
		if (s == null || "".equals(s)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Zero or negative values are ignored, and the previous limit (100 by default) stays.
	 */
	public void setMaxNum(int maxnum) {
		if (maxnum > 0) {
			this.maxnum = maxnum;
		}
	}

}
