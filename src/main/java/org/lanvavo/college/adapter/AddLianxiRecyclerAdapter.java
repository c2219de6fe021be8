/*
 * Feeds a RecyclerView for adding contacts. Adapter position 0 is a fixed header of entry points,
 * and each later position p shows userList.get(p - 1), so getItemCount is the list size plus one.
 * onCreateViewHolder inflates one of two layouts by the type getItemViewType picks.
 * onBindViewHolder then routes to setData_0 for the header, or to setData_1 and setDataText for a
 * user row. The caller supplies the add, item and QR listeners, and each user row tags its views
 * with its SimpleUser so those listeners can tell which user was tapped.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.activity.SearchPersionActivity;
import org.lanvavo.college.activity.ThirdInviteActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

/**
 * 添加好友
 */
public class AddLianxiRecyclerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	DisplayImageOptions options;
	protected Context mContext;
	private LayoutInflater mInflater;
	// 数据集合
	private ArrayList<SimpleUser> userList;
	private final static int VIEWTYPE_0 = 0;
	public final static int VIEWTYPE_1 = 1;
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	private View.OnClickListener qrcodeclicklistener;
	private ArrayList<NoteName> note_names;
	/**
	 * Read only in setDataText, and only when binding position 1.
	 */
	private boolean isShowNearby = true;// 是否显示第一个用户项的头部

	public AddLianxiRecyclerAdapter(Context context, ArrayList<SimpleUser> userList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.userList = userList;
		// This one options object is reused for every avatar load in setDataText; images go to the
		// disk cache but not the memory cache.
		RoundCenterDisplayer roundCenterDisplayer = new RoundCenterDisplayer(10);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.displayer(roundCenterDisplayer).build();
	}

	/**
	 * Only swaps the reference and does not notify the RecyclerView, so the caller must trigger a
	 * refresh; a null list leaves just the header row.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}

	/**
	 * Takes effect on the next bind of position 1, since setDataText reads the flag each time.
	 */
	public void isShowFirstHead(boolean isShowNearby) {
		this.isShowNearby = isShowNearby;
	}

	/**
	 * Given to the add button of each user not yet added; the button's tag is that row's
	 * SimpleUser.
	 */
	public void setaddlisener(View.OnClickListener addclicklistener) {
		this.addclicklistener = addclicklistener;
	}

	/**
	 * Given to the userinfolay area of every user row, whose tag is that row's SimpleUser.
	 */
	public void setitemlisener(View.OnClickListener itemclicklistener) {
		this.itemclicklistener = itemclicklistener;
	}

	/**
	 * Used for the QR row of the header; the other two header rows use this adapter's own
	 * listeners.
	 */
	public void setqrlisener(View.OnClickListener listener) {
		this.qrcodeclicklistener = listener;
	}

	public void setnote_names(ArrayList<NoteName> noteNames) {
		this.note_names = noteNames;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// getItemViewType yields only these two types, so viewHolder is set for every type it
		// returns.
		if (viewType == VIEWTYPE_0) {
			viewHolder = new ViewHolder0(mInflater.inflate(
					R.layout.listitem_addlianxi_0, viewGroup, false));
		} else if (viewType == VIEWTYPE_1) {
			viewHolder = new ViewHolder1(mInflater.inflate(
					R.layout.listitem_addlianxi, viewGroup, false));
		}
		return viewHolder;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header, and every other position is a user row.
		int viewtype = 1;
		if (position == 0) {
			viewtype = VIEWTYPE_0;
		} else {
			viewtype = VIEWTYPE_1;
		}

		return viewtype;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof ViewHolder0) {
			setData_0((ViewHolder0) viewHolder, position);
		} else if (viewHolder instanceof ViewHolder1) {
			ViewHolder1 mHolder = (ViewHolder1) viewHolder;
			// Subtract one because position 0 is the header, so position 1 shows userList.get(0).
			SimpleUser userinfo = userList.get(position - 1);
			setData_1(mHolder, userinfo, position);
			// Tagging the whole row with its user lets code holding only the View recover the
			// SimpleUser.
			mHolder.itemView.setTag(userinfo);
		}
	}

	private void setData_0(ViewHolder0 mHolder, int position) {
		mHolder.list_third_lay.setOnClickListener(thirdclicklistener);
		mHolder.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
		mHolder.list_contact_lay.setOnClickListener(mycontactconclicklistener);
	}

	protected void setData_1(ViewHolder1 mHolder, SimpleUser userinfo,
			int position) {
		setDataText(mHolder, userinfo, position);
		// Stores the list index, not the adapter position, under R.id.index; for example position
		// 3 stores 2.
		mHolder.itemView.setTag(R.id.index, position - 1);
	}

	
	private void setDataText(ViewHolder1 mHolder, SimpleUser userinfo,
			int position) {
		mHolder.name.setText(userinfo.getNickname());// 姓名
		try {
			// Distance arrives as a string in metres, and any string that does not parse as a
			// number falls to the catch and shows the nolocation text. For example "1500" gives
			// 1.5 and is shown as "1.50 km". "500" gives 0.5, which is below 1, so it is shown as
			// "500 m" instead of the formatted value.
			double mddd = Double.parseDouble(userinfo.getDistance());
			mddd = mddd / 1000;
			DecimalFormat df2 = new DecimalFormat("#.00");// 格式化小数，不足的补0
			String m_d = "";
			m_d = m_d + df2.format(mddd);
			if (mddd < 1) {
				m_d = (int) (mddd * 1000) + " m";
			} else {
				m_d = m_d + " km";
			}
			mHolder.user_id.setText(m_d);// 距离
		} catch (NumberFormatException e) {
			mHolder.user_id.setText(R.string.nolocation);
		}
		// Both branches set visibility because holders are recycled, and a holder that once showed
		// the spacer must hide it when rebound elsewhere.
		if (position == 1 && isShowNearby) {
			mHolder.view_emp.setVisibility(View.VISIBLE);
		} else {
			mHolder.view_emp.setVisibility(View.GONE);
		}

		// The last adapter position, getItemCount() - 1, is the final user, which gets the end
		// image instead of the divider line.
		if (position == getItemCount() - 1) {
			mHolder.lastimg.setVisibility(View.VISIBLE);
			mHolder.lineimg.setVisibility(View.GONE);
		} else {
			mHolder.lastimg.setVisibility(View.GONE);
			mHolder.lineimg.setVisibility(View.VISIBLE);
		}
		// Exactly one of the "already added" text and the add button is shown. The button's tag
		// gives the add listener its user.
		if (userinfo.getis_added() == 1) {
			mHolder.havetxt.setVisibility(View.VISIBLE);
			mHolder.addbtn.setVisibility(View.GONE);
		} else {
			mHolder.havetxt.setVisibility(View.GONE);
			mHolder.addbtn.setVisibility(View.VISIBLE);
			mHolder.addbtn.setOnClickListener(addclicklistener);
			mHolder.addbtn.setTag(userinfo);
		}
		mHolder.avator.setTag(userinfo.getAvatar());
		mHolder.avator.setTag(R.id.TAG, userinfo);
		// With no avatar URL the image view is made INVISIBLE rather than GONE, so it keeps its
		// space while the coloured placeholder shows.
		if (!isNull(userinfo.getAvatar())) {
			ImageLoader.getInstance().displayImage(userinfo.getAvatar(), mHolder.avator,
					options, null);
			mHolder.avator.setVisibility(View.VISIBLE);
			mHolder.color_avatar.setVisibility(View.GONE);
		} else {
			mHolder.avator.setVisibility(View.INVISIBLE);
			mHolder.color_avatar.setVisibility(View.VISIBLE);
			// The colour key falls back from user code to mobile to client id, taking the first
			// that is non-empty.
			String usercode = userinfo.getusercode();
			if (isNull(usercode)) {
				usercode = userinfo.getmobile();
			}
			if (isNull(usercode)) {
				usercode = userinfo.getClient_id();
			}
			// The last digit selects one of ten oval colours, so the same code always gets the
			// same colour; a non-digit picks none.
			int index = Character.digit(usercode.charAt(usercode.length() - 1), 10);
			switch (index) {
			case 0:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				mHolder.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}
			
			// The placeholder shows at most the last two characters of the nickname; a
			// five-character name shows only its final two.
			String name = userinfo.getNickname();
			int size = name.length();
			if (size > 2) {
				name = name.substring(size - 2);
			}
			
			mHolder.avatar_name.setText(name);
		}
		// Set on every bind, so a recycled row always carries its current user in the tag.
		mHolder.userinfolay.setOnClickListener(itemclicklistener);
		mHolder.userinfolay.setTag(userinfo);
	}

	// 设置第一个view的点击事件
	private View.OnClickListener thirdclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the third-party invite screen, then logs the "linkman_add_dfriend" analytics
			// event with entry "third_party". The contacts listener below follows the same pattern
			// with its own entry value.
			Intent intent = new Intent(mContext, ThirdInviteActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "third_party");
			MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);
		}
	};
	
	// 设置第二个view的点击事件
	private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MyContactsActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "phone_address_book");
			MobclickAgent.onEvent(mContext,"linkman_add_dfriend",map);
		}
	};
	
	// 搜索view的点击事件
	private View.OnClickListener searchlayoutclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, SearchPersionActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "search");
			MobclickAgent.onEvent(mContext,"linkman_add_dfriend",map);
		}
	};
	
	@Override
	public int getItemCount() {
		// A null list counts as empty, so the header row still shows.
		int size = 0;
		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}
		return size + 1;// 加上第0行的头部
	}

	/**
	 * Holds the three header rows, whose clicks setData_0 wires on each bind.
	 */
	class ViewHolder0 extends RecyclerView.ViewHolder {
		View list_third_lay;
		View list_contact_lay;
		View list_qrcode_lay;

		public ViewHolder0(View view) {
			super(view);
			list_third_lay = view.findViewById(R.id.list_third_lay);
			list_contact_lay = view.findViewById(R.id.list_contact_lay);
			list_qrcode_lay = view.findViewById(R.id.list_qrcode_lay);
		}
	}

	/**
	 * Looks up the user-row subviews once per inflated row, so binding avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView name;
		TextView user_id;
		ImageView avator, lastimg;
		ImageButton addbtn;
		View lineimg;
		TextView havetxt;
		View view_emp;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
		View userinfolay;

		public ViewHolder1(View view) {
			super(view);
			this.name = (TextView) view.findViewById(R.id.list_member_name);
			this.user_id = (TextView) view.findViewById(R.id.list_member_id);
			this.avator = (ImageView) view.findViewById(R.id.list_member_img);
			this.addbtn = (ImageButton) view.findViewById(R.id.addbtn);
			this.havetxt = (TextView) view.findViewById(R.id.havetxt);
			this.view_emp = view.findViewById(R.id.view_emp);
			this.lineimg = view.findViewById(R.id.lineimg);
			this.lastimg = (ImageView) view.findViewById(R.id.lastimg);
			this.userinfolay = view.findViewById(R.id.userinfolay);
			this.color_avatar = view.findViewById(R.id.color_avatar);
			this.color_img = (ImageView)view.findViewById(R.id.color_img);
			this.avatar_name = (TextView)view.findViewById(R.id.avatar_name);
		}
	}

	/**
	 * Treats both null and the empty string as missing; used for avatar URLs and the colour-key
	 * fallbacks.
	 */
	protected boolean isNull(String temp) {
		return temp == null || "".equals(temp);
	}
}
