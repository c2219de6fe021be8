/*
 * Binds InviteGroup entries into RecyclerView rows that show the group name, the creator's
 * nickname and the group avatar. onBindViewHolder passes each entry through setData to
 * setDataText. That method shows a header above the first row and a footer below the last, and
 * shows either an "already added" label or an add button. Clicks are not handled here: the entry
 * is stored as a tag on the add button and on the info area, and the listeners given through
 * setaddlisener and setitemlisener read it from there.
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
import org.lanvavo.college.entity.InviteGroup;

public class MyContactTeamRecyderAdapter extends RecyclerView.Adapter<MyContactTeamRecyderAdapter.MyViewHolder> {

	private View.OnClickListener addclicklistener;
	private View.OnClickListener itemclicklistener;
	
	private int size;// 列表条数
	private LayoutInflater mInflater;
	private ArrayList<InviteGroup> userList;
	private int list_type;// list_type：1 通讯录列表 2 选择列表
	private ArrayList<Userselinfo> userselList;
	DisplayImageOptions options;

	public MyContactTeamRecyderAdapter(Context context,
			ArrayList<InviteGroup> userList, int list_type) {
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		this.list_type = list_type;
		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}
		// team_image is shown while loading, for an empty URI and on failure; avatars are decoded
		// as RGB_565 and drawn with corners of radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setuserselList(ArrayList<Userselinfo> userselList) {
		this.userselList = userselList;
	}

	/**
	 * Recomputes size alongside the list but does not notify the RecyclerView; the caller must
	 * refresh.
	 */
	public void setList(ArrayList<InviteGroup> userList) {
		this.userList = userList;
		if (userList == null) {
			size = 0;
		} else {
			size = userList.size();
		}
	}

	public void setaddlisener(View.OnClickListener addclicklistener) {
		this.addclicklistener = addclicklistener;
	}

	public void setitemlisener(View.OnClickListener itemclicklistener) {
		this.itemclicklistener = itemclicklistener;
	}

	@Override
	public int getItemCount() {
		// Reads the list directly, so the count is right even when it is called before setList.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		InviteGroup user_id = userList.get(position);
		setData(holder, user_id, position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.listitem_mycontact_team, parent, false));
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
		View top_2;
		View bottom_view;
		View infolay;

		public MyViewHolder(View convertView) {
			super(convertView);
			name = (TextView) convertView.findViewById(R.id.list_member_name);
			user_id = (TextView) convertView.findViewById(R.id.creatname);
			avator = (ImageView) convertView.findViewById(R.id.list_member_img);
			sel_img = (ImageView) convertView.findViewById(R.id.sel_img);
			addbtn = (ImageButton) convertView.findViewById(R.id.addbtn);
			yaoqingbtn = (TextView) convertView.findViewById(R.id.yaoqingbtn);
			havetxt = (TextView) convertView.findViewById(R.id.havetxt);
			lineimg = (ImageView) convertView.findViewById(R.id.lineimg);
			lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
			top_2 = convertView.findViewById(R.id.top_2);
			bottom_view = convertView.findViewById(R.id.bottom_view);
			infolay = convertView.findViewById(R.id.infolay);
		}
	}

	private void setData(MyViewHolder holder, InviteGroup user_id, int position) {
		setDataText(holder, user_id, position);
		// Stores the bind-time position on the row.
		holder.itemView.setTag(R.id.index, position);
	}

	private void setDataText(MyViewHolder holder, InviteGroup user, int position) {
		holder.name.setText(user.getgroup_name());
		holder.user_id.setText(user.getcreate_nickname());
		// The last row shows lastimg and bottom_view in place of the divider.
		if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottom_view.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottom_view.setVisibility(View.GONE);
		}
		// Only the first row shows the top_2 header view.
		if (position == 0) {
			holder.top_2.setVisibility(View.VISIBLE);
		} else {
			holder.top_2.setVisibility(View.GONE);
		}
		// is_added "1" shows the label; any other value, null included, shows the add button.
		if ("1".equals(user.getis_added())) {
			holder.havetxt.setVisibility(View.VISIBLE);
			holder.addbtn.setVisibility(View.GONE);
		} else {
			holder.havetxt.setVisibility(View.GONE);
			holder.addbtn.setVisibility(View.VISIBLE);
		}
		// Groups are never invited, so the invite button is always hidden.
		holder.yaoqingbtn.setVisibility(View.GONE);
		// Called on every bind, even for an empty URI; the options then show team_image, which
		// also replaces a recycled row's previous avatar.
		ImageLoader.getInstance().displayImage(
				user.getgroup_avatar(), holder.avator,
				options, null);
		holder.avator.setTag(R.id.TAG, user);
		holder.addbtn.setTag(user);
		// The listener set through setitemlisener gets the InviteGroup through getTag() on
		// infolay.
		holder.infolay.setTag(user);
		holder.addbtn.setOnClickListener(addclicklistener);
		holder.infolay.setOnClickListener(itemclicklistener);
		 
	}

	/**
	 * Pairs a client id with a selected flag; it is the element type of userselList.
	 */
	public static class Userselinfo {
		public String client_id;
		public boolean sel;

		public Userselinfo(String client_id, boolean sel) {
			this.client_id = client_id;
			this.sel = sel;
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

}
