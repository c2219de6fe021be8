/*
 * Lists groups as single text rows from listitem_text, in the order given. Every row gets the
 * shared click listener and keeps its bound Group under R.id.TAG. Type-2 entries show their short
 * name when it is non-empty, and every other entry shows its nickname.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;

import xtom.frame.BaseAdapter;

/**
 * 列表
 *
 */
public class GroupListAdapter2 extends BaseAdapter {

	/**
	 * 创建ListView适配器
	 * @param context 上下文
	 */
	public GroupListAdapter2(Context context, ArrayList<Group> grouplist) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		setgroupList(grouplist);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.mActivity=(Activity)context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
	}
	
	private int list_type;
	
	private Activity mActivity;

	/**
	 * 设置列表项点击事件监听
	 * @param seloneclicklistener 列表点击项监听
	 */
	public void setseloneclicklistener(View.OnClickListener seloneclicklistener) {
		this.seloneclicklistener = seloneclicklistener;
	}


	/**
	 * 设置列表数据
	 * @param groupList ArrayList 列表数据
	 */
	public void setgroupList(ArrayList<Group> groupList) {
		// The caller's list itself is kept rather than a copy, and groupsize is recomputed from
		// it, with 0 for null.
		this.groupList = groupList;
		if (groupList != null)
			groupsize = groupList.size();
		else
			groupsize = 0;
	}


	private ArrayList<Group> groupList;//列表列表

	private View.OnClickListener seloneclicklistener;// 列表点击监听


	private int groupsize=0;

	@Override
	protected boolean isNull(String string) {
		return string == null || "".equals(string);
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getCount() {
		// Counts from the list directly, so a null list gives 0 rows.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View get_view;
		int view_type = 0;

		if (convertView == null)
			get_view = get(view_type);
		else
			get_view = convertView;

		setData(get_view, position);
		return get_view;
	}


	/**
	 * 返回列表项View
	 * @param view_type 列表项类型
	 * @return view 项View
	 */
	private View get(int view_type) {
		View view;
		ViewHolder0 holder;
		view = inflater.inflate(R.layout.listitem_text, null);
		holder = new ViewHolder0();

		findViewText0(holder, view);

		// The holder takes the plain tag, leaving R.id.TAG free for the bound Group.
		view.setTag(holder);

		return view;
	}

	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * 设置列表项数据
	 * @param view 列表项View
	 * @param position 列表项位置
	 */
	private void setData(View view, int position) {
		ViewHolder0  holder;
		holder = (ViewHolder0) view.getTag();
		Group group;
		group = groupList.get(position);

		String name=group.getNickname();

		// Example: a type-2 entry with short name "XY" and nickname "Xyz Ltd" shows "XY"; an empty
		// or null short name falls back to the nickname.
		if (group.getGroup_type() == 2) {//公司
			String short_name=group.getShort_name();
			if (!isNull(short_name))
				name=short_name;
		}


		holder.name.setText(name);

		view.setOnClickListener(seloneclicklistener);

		view.setTag(R.id.TAG, group);

	}

	private static class ViewHolder0 {
		TextView name;
	}

	private void findViewText0(ViewHolder0 holder, View view){
		holder.name = (TextView) view.findViewById(R.id.text);

	}
	
}
