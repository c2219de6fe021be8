/*
 * Shows a RecyclerView list of groups under one fixed header row. Position 0 always uses the
 * header holder, which wires a QR-code entry to the caller's listener and a contacts entry that
 * opens MyContactsTeamActivity; every later position p shows group p-1 of userList. Each group row
 * shows the name, a formatted distance, an added marker or an add button, and an avatar loaded
 * through ImageLoader with one of two option sets chosen by group type. Click listeners come from
 * the caller through the setters and should be set before rows bind, since binding copies the
 * current listener reference into each view. Rows carry their NearGroup in view tags for those
 * listeners to read.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.MyContactsTeamActivity;
import org.lanvavo.college.entity.NearGroup;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

public class AddTeamRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	protected Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<NearGroup> userList;
	private ArrayList<NoteName> note_names;
	private int companyNum;
	private DisplayImageOptions options;
	private DisplayImageOptions options_company;
	private boolean isShowNearby = true;// 第一个头布局
	private OnClickListener addclicklistener;
	private OnClickListener itemclicklistener;
	private OnClickListener qrcodeclicklistener;
	/**
	 * Header type for position 0; every other position is VIEWTYPE_1.
	 */
	private static final int VIEWTYPE_0 = 0;
	public static final int VIEWTYPE_1 = 1;

	public AddTeamRecyclerAdapter(Context context, ArrayList<NearGroup> items,
			int companyNum) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		userList = items;
		this.companyNum = companyNum;
		// Team-avatar options: team_image for loading, empty and failed loads, disk cache only,
		// and corners rounded by RoundCenterDisplayer(10).
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image)
				.cacheInMemory(false).cacheOnDisk(true)
				.displayer(new RoundCenterDisplayer(10))// 设置成圆角图片
				.build();

		// Company-avatar options, used only when the group type is 2: creat_company placeholders,
		// RGB_565 decoding, memory and disk cache, and 6 px rounded corners.
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Only swaps the list reference; the RecyclerView redraws after the caller notifies the
	 * adapter of the change.
	 */
	public void setList(ArrayList<NearGroup> items) {
		userList = items;

	}

	public void isShowFirstHead(boolean isShowNearby) {
		this.isShowNearby = isShowNearby;
	}

	public void setaddlisener(OnClickListener addclicklistener) {
		this.addclicklistener = addclicklistener;
	}

	public void setitemlisener(OnClickListener itemclicklistener) {
		this.itemclicklistener = itemclicklistener;
	}

	public void setqrlisener(OnClickListener qrcodeclicklistener) {
		this.qrcodeclicklistener = qrcodeclicklistener;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// getItemViewType returns only VIEWTYPE_0 or VIEWTYPE_1, so one of the branches always
		// assigns the holder.
		RecyclerView.ViewHolder holder = null;
		if (viewType == VIEWTYPE_0) {
			holder = new ViewHolder0(mInflater.inflate(
					R.layout.listitem_addteam_0, parent, false));
		} else if (viewType == VIEWTYPE_1) {
			holder = new ViewHolder1(mInflater.inflate(R.layout.listitem_addteam,
					parent, false));
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header, so data rows start at position 1.
		return position == 0 ? VIEWTYPE_0 : VIEWTYPE_1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolder0) {
			setData_0((ViewHolder0) holder, position);
		} else if (holder instanceof ViewHolder1) {
			ViewHolder1 viewHolder = (ViewHolder1) holder;
			// Position is shifted by one for the header, so position 1 reads userList index 0.
			NearGroup user = userList.get(position - 1);
			setData_1(viewHolder, user, position);

			// The whole row carries its NearGroup so row-level click handling can recover the
			// group.
			viewHolder.itemView.setTag(user);
		}
	}

	private void setData_0(ViewHolder0 holder0, int position) {
		holder0.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
		holder0.list_contact_lay.setOnClickListener(mycontactconclicklistener);
	}

	/**
	 * Built with the adapter, so it exists before any header binds; each tap starts the contacts
	 * activity and records an analytics event that tags the entry as the phone address book.
	 */
	private OnClickListener mycontactconclicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MyContactsTeamActivity.class);
			mContext.startActivity(intent);
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("entry", "phone_address_book");
			MobclickAgent.onEvent(mContext, "linkman_join_workgroup", map);
		}
	};
	protected void setData_1(ViewHolder1 holder, NearGroup user, int position) {
		setDataText(holder, user, position);
		// Stores the userList index (position minus one) under R.id.index, separate from the plain
		// tag that holds the NearGroup.
		holder.itemView.setTag(R.id.index, position - 1);
	}

	private void setDataText(ViewHolder1 holder, NearGroup user, int position) {
		holder.name.setText(user.getgroup_name());
		String showdis = "";
		try {
			// Distance arrives as a metre string; dividing by 1000 gives km, e.g. "2345" becomes
			// 2.345 and shows as "2.35km". A null or non-numeric value throws
			// NullPointerException or NumberFormatException and shows the no-location text.
			double distance = Double
					.parseDouble(user.getdistance()) / 1000.0;
			showdis = new DecimalFormat("#.00").format(distance);
			showdis = showdis + "";
			// Under 1 km the km string is discarded and whole metres are shown, truncated: "456.7"
			// parses to 0.4567, becomes 456.7 again and prints "456m".
			if (distance < 1) {
				distance = distance * 1000;
				showdis = (int) (distance) + "";
				showdis = showdis + "m";
			} else {
				showdis = showdis + "km";
			}
			holder.user_id.setText(showdis);
		} catch (NumberFormatException | NullPointerException e) {
			holder.user_id.setText(R.string.nolocation);
		}
		// Holders are recycled, so each visibility is set in both branches; the spacer shows only
		// above the first group row.
		if (position == 1) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// getItemCount includes the header, so getItemCount() - 1 is the last group row, which
		// swaps the divider line for the end image.
		if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		// Only the string "1" counts as already added; any other value, including null, shows the
		// add button, whose tag lets the add listener find the group.
		if ("1".equals(user.getis_added())) {
			holder.havetxt.setVisibility(View.VISIBLE);
			holder.addbtn.setVisibility(View.GONE);
		} else {
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.VISIBLE);
			holder.addbtn.setOnClickListener(addclicklistener);
			holder.addbtn.setTag(user);
		}

		// The avatar gets two tags: the plain tag holds the avatar URL and R.id.TAG holds the
		// group.
		holder.avator.setTag(user.getgroup_avatar());
		// Type 2 groups use the company options and show the company icon beside the name only
		// when attestation status is 1; every other case clears the drawable so a recycled row
		// loses an earlier icon.
		if (user.getGroup_type() == 2) {
			if (user.getAttestation_status() == 1) {
				BaseUtil.setTextViewRightDrawable(mContext, holder.name,
						R.drawable.ico_company);
			} else {
				BaseUtil.setTextViewNullDrawable(mContext, holder.name);
			}
			ImageLoader.getInstance().displayImage(
					user.getgroup_avatar(),
					holder.avator, options_company, null);
		} else {
			BaseUtil.setTextViewNullDrawable(mContext, holder.name);
			ImageLoader.getInstance().displayImage(
					user.getgroup_avatar(),
					holder.avator, options, null);
		}

		holder.avator.setTag(R.id.TAG, user);
		holder.userinfolay.setOnClickListener(itemclicklistener);
		holder.userinfolay.setTag(user);
	}

	@Override
	public int getItemCount() {
		// One more than the group count for the header, so a null or empty list still yields 1 and
		// shows the header alone.
		int count = 0;
		if (userList == null) {
			count = 0;
		} else {
			count = userList.size();
		}
		count++;
		return count;
	}

	protected boolean isNull(String s) {
		return s == null || "".equals(s);
	}

	/**
	 * Holder for a group row; its views are looked up once here and reused across binds.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {
		TextView name;
		ImageView avator;
		TextView user_id;
		ImageView lastimg;
		View lineimg;
		ImageButton addbtn;
		View view_emp;
		TextView havetxt;
		View userinfolay;

		public ViewHolder1(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			user_id = (TextView) view.findViewById(R.id.list_member_id);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			addbtn = (ImageButton) view.findViewById(R.id.addbtn);
			havetxt = (TextView) view.findViewById(R.id.havetxt);
			view_emp = view.findViewById(R.id.view_emp);
			userinfolay = view.findViewById(R.id.userinfolay);

			lineimg = view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
		}

	}

	/**
	 * Holder for the header row with the contacts and QR-code entries.
	 */
	class ViewHolder0 extends RecyclerView.ViewHolder {
		View list_contact_lay;
		View list_qrcode_lay;

		public ViewHolder0(View view) {
			super(view);
			list_contact_lay = view.findViewById(R.id.list_contact_lay);
			list_qrcode_lay = view.findViewById(R.id.list_qrcode_lay);
		}

	}

}
