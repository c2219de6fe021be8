/*
 * Lists invite candidates, each with a mobile number, and gives each row one of three states: an
 * invite label, an already-joined label, or an add button. getItemViewType picks one of four row
 * layouts by position (first, last, middle, or a lone row). get inflates that layout and stores a
 * TextHolder under R.id.TAG. setDataText then sets visibility from the user's uid, workgroup id
 * and workmate flag. The row, the add button and the invite label are all tagged with the
 * InviteUser, so the listeners from setaddlisener and setyaoqlisener can tell which user was
 * tapped.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.InviteUser;

import xtom.frame.BaseFrameAdapter;

public class InviteMemberListAdapter extends BaseFrameAdapter{
	private View.OnClickListener yaoqclicklistener;
	private View.OnClickListener addclicklistener;
	private ArrayList<InviteUser> userList;
	/**
	 * These row types index the layouts in get. They must stay within 0 to getViewTypeCount()-1,
	 * which here is 0 to 3.
	 */
	private static final int VIEWTYPE1 = 0;
	private static final int VIEWTYPE2 = 1;
	private static final int VIEWTYPE3 = 2;
	private static final int VIEWTYPE4 = 3;
	
	public InviteMemberListAdapter(Context context,ArrayList<InviteUser> list) {
		super(context);
		userList = list;
	}
	
	/**
	 * Replaces the list by reference without notifying the list view.
	 */
	public void setList(ArrayList<InviteUser> list){
		userList = list;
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
	public int getItemViewType(int position) {
		// This check comes first so a single row uses its own layout instead of counting as first.
		// Example: with size 3, positions 0, 1 and 2 get the first, middle and last types.
		if(userList.size()==1){
			return VIEWTYPE4;
		}
		if (position == 0) {
			return VIEWTYPE1;
		} else if (position == userList.size() - 1) {
			return VIEWTYPE2;
		} else {
			return VIEWTYPE3;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed before reuse. The list view hands back a convertView only of the
		// same type, so the holder under R.id.TAG matches the layout.
		int viewType = getItemViewType(position);
		if (convertView == null) {
			convertView = get(viewType);
		}
		final InviteUser user = userList.get(position);
		setData(viewType, convertView, user);
		// Uses the plain tag, separate from the R.id.TAG holder slot, so both stay on the same
		// view.
		convertView.setTag(user);
		return convertView;
	}

	private View get(int viewType) {
		View view = null;
		TextHolder holder;
		switch (viewType) {
		case VIEWTYPE1:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_invate_phone_first,null);
			holder =new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE2:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_invate_phone_last,null);
			holder =new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE3:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_invate_phone_normal,null);
			holder =new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE4:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_invate_phone_one,null);
			holder =new TextHolder();
			findViewText(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		default:
			break;
		}
		return view;
	}

	private void setData(int viewType, View convertView, InviteUser user) {
		// All four branches bind the same way, because findViewText reads the same ids from every
		// layout.
		switch (viewType) {
		case VIEWTYPE1:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), user, viewType);
			break;
		case VIEWTYPE2:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), user, viewType);
			break;
		case VIEWTYPE3:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), user, viewType);
			break;
		case VIEWTYPE4:
			setDataText((TextHolder) convertView.getTag(R.id.TAG), user, viewType);
			break;
		default:
			break;
		}
	}

	private void setDataText(TextHolder holder, InviteUser user, int viewType) {
		holder.phone_t.setText(user.getmobile());
		// uid must be a numeric string, or parseInt throws NumberFormatException.
		int uid = Integer.parseInt(user.getuid());
		String workgroupid = user.getworkgroup_id();
		// A row is a group contact when workgroup_id is neither empty nor "0". For example, "0" or
		// "" gives false, while "12" gives true.
		boolean is_group = (isNull(workgroupid) || "0".equals(workgroupid)) ? false : true;
		boolean is_workmate;
		// The three cases are checked in order, so a uid of 0 or below wins over the workmate
		// flag: a user with is_workmate "1" and uid 0 still shows the invite label.
		if (is_group == false) {
			is_workmate = "1".equals(user.getis_workmate()) ? true : false;
			// 不是群组用户
			if (uid <= 0) {// 没有uid,说明还没加入,显示 “邀请”
				holder.noin.setVisibility(View.VISIBLE);// 邀请
				holder.have_in.setVisibility(View.GONE);// 已加入
				holder.addbtn.setVisibility(View.GONE);
			} else if (is_workmate) {// 已是同事,显示 “已加入”
				holder.noin.setVisibility(View.GONE);// 邀请
				holder.have_in.setVisibility(View.VISIBLE);// 已加入
				holder.addbtn.setVisibility(View.GONE);
			} else {// 有uid,但不是workmate,说明是陌生人
				holder.addbtn.setVisibility(View.VISIBLE);
				holder.noin.setVisibility(View.GONE);// 邀请
				holder.have_in.setVisibility(View.GONE);// 已加入
			}
		} else {// 群组联系人
			// Group contacts ignore the workmate flag. A positive uid shows the joined label, and
			// anything else shows the add button.
			if (uid > 0) {
				holder.noin.setVisibility(View.GONE);// 邀请
				holder.have_in.setVisibility(View.VISIBLE);// 已加入
				holder.addbtn.setVisibility(View.GONE);
			} else {
				holder.addbtn.setVisibility(View.VISIBLE);
				holder.noin.setVisibility(View.GONE);// 邀请
				holder.have_in.setVisibility(View.GONE);// 已加入
			}
		}
		// Group rows show the group name on the main line and the nickname in name_t2. Other rows
		// hide name_t2, which a recycled view may have shown.
		if(is_group){
			holder.name_t2.setVisibility(View.VISIBLE);
			holder.name_t2.setText(user.getnickname());
			holder.name_t.setText(user.getgroup_name());
		}else{
			holder.name_t2.setVisibility(View.GONE);
			holder.name_t.setText(user.getnickname());
		}
		// Listeners are rebound on every bind, so a listener set after the first draw applies to
		// each row when it is next bound.
		holder.addbtn.setTag(user);
		holder.noin.setTag(user);
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.noin.setOnClickListener(yaoqclicklistener);
	}

	private void findViewText(TextHolder holder, View view) {
		holder.have_in = (TextView) view.findViewById(R.id.have_in);
		holder.noin = (TextView) view.findViewById(R.id.noin);
		holder.name_t = (TextView) view.findViewById(R.id.name_t);
		holder.name_t2 = (TextView) view.findViewById(R.id.name2_t);
		holder.phone_t = (TextView) view.findViewById(R.id.phone_t);
		holder.addbtn = (ImageButton) view.findViewById(R.id.addbtn);
	}
	
	public void setyaoqlisener(View.OnClickListener l){
		yaoqclicklistener = l;
	}
	
	public void setaddlisener(View.OnClickListener l){
		addclicklistener = l;
	}
	/**
	 * Child views shared by all four row layouts, looked up once per inflated row in findViewText.
	 */
	private static class TextHolder {
		TextView name_t;
		TextView name_t2;
		TextView phone_t;
		TextView have_in;
		TextView noin;
		ImageButton addbtn;

	}
	

}
