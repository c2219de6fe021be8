/*
 * Backs a ListView, through XtomAdapter, for joining work groups. Row 0 is a header with scan,
 * contacts and search entries, and each later row p shows userList.get(p - 1), so getCount is the
 * list size plus one. getView reuses the convertView or builds one with get(type), which stores a
 * view holder under the R.id.TAG key. The two setData_1 overloads then either wire the header
 * clicks or fill a group row through setDataText. Add and item clicks come from listeners the
 * caller sets, and group rows tag their views with the NearGroup so those listeners can find it.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.CaptureActivity;
import org.lanvavo.college.activity.MyContactsTeamActivity;
import org.lanvavo.college.activity.SearchGroupActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.NearGroup;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class AddTeamListAdapter extends XtomAdapter {
	DisplayImageOptions options;
	private ArrayList<NearGroup> userList;
	private XtomListView mListView;
	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	private final static int VIEWTYPE_0 = 0, VIEWTYPE_1 = 1;
	private int size;
	private Activity mActivity;

	/**
	 * The context is cast to Activity, so it must be an Activity or construction throws
	 * ClassCastException.
	 */
	public AddTeamListAdapter(Context context,
			ArrayList<NearGroup> userList, XtomListView listView) {
		super(context);
		this.userList = userList;
		this.mActivity = (Activity) context;
		this.mListView = listView;
		if (this.userList == null) {
			size = 0;
		} else {
			size = this.userList.size();
		}
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// team_image stands in while loading, for an empty URI and on failure. Bitmaps are decoded
		// as RGB_565, cached in memory and on disk, and drawn with corners rounded by 6.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Only swaps the list; the caller must notify the ListView to redraw.
	 */
	public void setList(ArrayList<NearGroup> userList) {
		this.userList = userList;
		if (this.userList == null) {
			size = 0;
		} else {
			size = this.userList.size();
		}
	}

	/**
	 * A null list still yields one row, the header.
	 */
	public int getCount() {
		int size = 0;
		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}
		return size + 1;
	}

	/**
	 * Rows do not use getItem or getItemId; they read their NearGroup from view tags instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int viewtype = VIEWTYPE_1;
		if (position == 0) {
			viewtype = VIEWTYPE_0;
		} else {
			viewtype = VIEWTYPE_1;
		}
		return viewtype;
	}

	/**
	 * Two types let the ListView keep a separate recycle pool for each type. As a result, a
	 * convertView passed to getView always has the holder that matches its position's type.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View v = convertView;
		// Only fresh views are built here; a recycled one already carries its holder under
		// R.id.TAG.
		if (v == null) {
			v = get(type);
		}
		if (type == VIEWTYPE_1) {
			// Position minus one because row 0 is the header. The plain tag holds the NearGroup
			// while the R.id.TAG key keeps the holder, so neither overwrites the other.
			NearGroup userinfo = userList.get(position - 1);
			setData_1(type, v, userinfo, position);
			v.setTag(userinfo);
		} else {
			ViewHolder0 holder0 = (ViewHolder0) v.getTag(R.id.TAG);
			setData_1(holder0, position);
		}
		return v;
	}

	private View get(int viewtype) {
		View convertView = null;
		switch (viewtype) {
		case VIEWTYPE_0: {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_addteam_0, null);
			ViewHolder0 holder0 = new ViewHolder0();
			findViewText0(holder0, convertView);
			// The header layout's search text is replaced with the group-name hint.
			TextView searchtxt = (TextView) convertView
					.findViewById(R.id.searchtxt);
			searchtxt.setText(mContext.getResources().getString(
					R.string.pls_group_name));
			convertView.setTag(R.id.TAG, holder0);
			break;
		}
		case VIEWTYPE_1: {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_addteam, null);
			ViewHolder1 holder1 = new ViewHolder1();
			findViewText1(holder1, convertView);
			convertView.setTag(R.id.TAG, holder1);
			break;
		}
		default:
			break;
		}
		return convertView;
	}

	// 设置头部的点击事件
	private void setData_1(ViewHolder0 holder0, int position) {
		// Each header listener opens a screen and logs "linkman_join_workgroup" with an entry
		// value that tells which header row was used.
		holder0.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
		holder0.list_contact_lay.setOnClickListener(mycontactconclicklistener);
		holder0.list_search_lay.setOnClickListener(searchlayoutclicklistener);
	}

	private void setData_1(int type, View v, NearGroup userinfo, int position) {
		ViewHolder1 mHolder = (ViewHolder1) v.getTag(R.id.TAG);
		setDataText(mHolder, userinfo, type, position);
		// R.id.index holds the list index; for example row 4 stores 3.
		v.setTag(R.id.index, position - 1);
	}

	private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					MyContactsTeamActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry","phone_address_book");
			MobclickAgent.onEvent(mContext,"linkman_join_workgroup",map);
		}
	};
	private View.OnClickListener qrcodeclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry","scan");
			MobclickAgent.onEvent(mContext,"linkman_join_workgroup",map);
		}
	};
	private View.OnClickListener searchlayoutclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, SearchGroupActivity.class);
			mContext.startActivity(intent);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry","search");
			MobclickAgent.onEvent(mContext,"linkman_join_workgroup",map);
		}
	};

	private void setDataText(ViewHolder1 mHolder, NearGroup userinfo,
			int type, int position) {
		mHolder.name.setText(userinfo.getgroup_name());// 姓名
		try {
			// Distance arrives in metres as a string, and anything that does not parse falls to
			// the catch and shows nolocation. For example "2500" becomes 2.5 and is shown as "2.5
			// 千米" with one decimal. "500" becomes 0.5, which is under 1, so it is shown as "500
			// 米".
			double mddd = Double.parseDouble(userinfo.getdistance());
			mddd = mddd / 1000;
			DecimalFormat df2 = new DecimalFormat("#.0");// 格式化小数，不足的补0
			String m_d = "";
			m_d = m_d + df2.format(mddd);
			if (mddd < 1) {
				m_d = (int) (mddd * 1000) + " 米";
			} else {
				m_d = m_d + " 千米";
			}
			mHolder.user_id.setText(m_d);// 距离
		} catch (NumberFormatException e) {
			mHolder.user_id.setText(R.string.nolocation);
		}
		// The spacer above the first group row shows whenever position is 1, with no flag to turn
		// it off.
		if (position == 1) {
			mHolder.view_emp.setVisibility(View.VISIBLE);
		} else {
			mHolder.view_emp.setVisibility(View.GONE);
		}
		// The final group gets the end image instead of the divider. Both branches set visibility
		// because rows are recycled.
		if (position == getCount() - 1) {// 最后一行
			mHolder.lastimg.setVisibility(View.VISIBLE);
			mHolder.lineimg.setVisibility(View.GONE);
		} else {
			mHolder.lastimg.setVisibility(View.GONE);
			mHolder.lineimg.setVisibility(View.VISIBLE);
		}

		// is_added is compared as the string "1", so any other value, or null, shows the add
		// button, tagged with its group for the add listener.
		if ("1".equals(userinfo.getis_added())) {// 已申请加入
			mHolder.havetxt.setVisibility(View.VISIBLE);
			mHolder.addbtn.setVisibility(View.GONE);
		} else {
			mHolder.havetxt.setVisibility(View.GONE);
			mHolder.addbtn.setVisibility(View.VISIBLE);
			mHolder.addbtn.setOnClickListener(addclicklistener);
			mHolder.addbtn.setTag(userinfo);

		}
		mHolder.avator.setTag(userinfo.getgroup_avatar());
		// The URL is set as the avatar's tag before loading, and the options supply team_image
		// when the URL is empty or the load fails.
		ImageLoader.getInstance().displayImage(userinfo.getgroup_avatar(),
				mHolder.avator, options, null);
		mHolder.avator.setTag(R.id.TAG, userinfo);
		mHolder.userinfolay.setOnClickListener(itemclicklistener);
		mHolder.userinfolay.setTag(userinfo);
	}

	/**
	 * 显示大头像
	 */
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the NearGroup stored under R.id.TAG on the clicked view and opens its large
			// avatar as a one-image list starting at position 0.
			NearGroup usernfo = (NearGroup) v.getTag(R.id.TAG);
			Intent inttent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> mDatas = new ArrayList<String>();
			mDatas.add(usernfo.getgroup_avatar_large());
			inttent.putStringArrayListExtra("imagelist", mDatas);
			inttent.putExtra("position", 0);
			mContext.startActivity(inttent);
		}
	};

	/**
	 * Resolves the group-row subviews once per inflated view; get(VIEWTYPE_1) calls it before
	 * storing the holder.
	 */
	private void findViewText1(ViewHolder1 mHolder, View convertView) {
		mHolder.name = (TextView) convertView
				.findViewById(R.id.list_member_name);
		mHolder.user_id = (TextView) convertView
				.findViewById(R.id.list_member_id);
		mHolder.avator = (ImageView) convertView
				.findViewById(R.id.list_member_img);
		mHolder.addbtn = (ImageButton) convertView.findViewById(R.id.addbtn);
		mHolder.havetxt = (TextView) convertView.findViewById(R.id.havetxt);
		mHolder.view_emp = convertView.findViewById(R.id.view_emp);
		mHolder.userinfolay = convertView.findViewById(R.id.userinfolay);
		mHolder.lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
		mHolder.lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
	}

	private void findViewText0(ViewHolder0 holder0, View view) {
		holder0.list_contact_lay = view.findViewById(R.id.list_contact_lay);
		holder0.list_qrcode_lay = view.findViewById(R.id.list_qrcode_lay);
		holder0.list_search_lay = view.findViewById(R.id.search_rel);
	}

	/**
	 * A plain static holder, kept on the row View under R.id.TAG.
	 */
	private static class ViewHolder1 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageButton addbtn;
		TextView havetxt;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		View userinfolay;
	}

	private static class ViewHolder0 {
		View list_qrcode_lay;
		View list_contact_lay;
		View list_search_lay;
	}

	/**
	 * Used for the add button of each group not yet joined; the button's tag is that NearGroup.
	 */
	public void setaddlisener(View.OnClickListener clickListener) {
		this.addclicklistener = clickListener;
	}

	/**
	 * Used for each row's userinfolay area, which is tagged with that row's NearGroup.
	 */
	public void setitemlisener(View.OnClickListener clickListener) {
		this.itemclicklistener = clickListener;
	}
}
