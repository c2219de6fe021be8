/*
 * Lists Group entries in RecyclerView rows from listitem_group_re, each showing the group's
 * nickname and avatar. Every row hides its top view and chat button, and the last row shows
 * lastimg in place of the line image. Avatars load through ImageLoader with one of two option sets
 * chosen by group type. Each row carries its position under R.id.index and its Group under
 * R.id.TAG, so the listener from setGrouphomeclicklistener can read both from the clicked view.
 * The list starts null, which shows zero rows, until setListData is called.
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
import org.lanvavo.college.entity.Group;

public class VerifyAccountTeamGroupRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<Group> groupArrayList;
	private LayoutInflater mInflater;
	protected Context mContext;
	private View.OnClickListener grouphomeclicklistener;
	/**
	 * The two sets differ only in placeholder drawable; both decode as RGB_565 (two bytes a pixel,
	 * no alpha), cache in memory and on disk, and round corners by 6 pixels.
	 */
	private DisplayImageOptions options2, options_company;

	public VerifyAccountTeamGroupRecyclerAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image_verify).showImageForEmptyUri(R.drawable.team_image_verify)
				.showImageOnFail(R.drawable.team_image_verify).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();// 是否设置为圆角，弧度为多少
		options_company = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	public void setListData(ArrayList<Group> datas) {
		this.groupArrayList = datas;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only one row layout exists, so viewType is not consulted.
		ViewHolder0 holder = new ViewHolder0(mInflater.inflate(R.layout.listitem_group_re, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The instanceof check keeps the cast in setData_0 from failing should another holder type
		// reach this method.
		if (holder instanceof ViewHolder0) {
			setData_0((ViewHolder0) holder, position);
		}
	}

	private void setData_0(ViewHolder0 holder, final int position) {
		Group group = groupArrayList.get(position);
		holder.topview.setVisibility(View.GONE);
		// The index tag holds the position at bind time and is refreshed only when the row is
		// rebound.
		holder.itemView.setTag(R.id.index, position);
		holder.itemView.setTag(R.id.TAG, group);
		// With no listener set, a reused row keeps whatever listener an earlier bind gave it.
		if (grouphomeclicklistener != null)
			holder.itemView.setOnClickListener(grouphomeclicklistener);
		holder.name.setText(group.getNickname());
		// With three groups, position 2 shows lastimg and positions 0 and 1 show lineimg; a row
		// bound as last keeps lastimg until rebound after the list grows.
		if (position == getItemCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.group_avatar,
						group.getGroup_type() == 2 ? options_company : options2, null);
		holder.chat_btn.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return groupArrayList != null ? groupArrayList.size() : 0;
	}

	private static class ViewHolder0 extends RecyclerView.ViewHolder {
		TextView name;
		ImageView group_avatar;
		ImageView lineimg, lastimg;
		ImageButton chat_btn;
		ImageView sel_img;
		public View topview, topemptyview;

		public ViewHolder0(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.list_member_name);
			group_avatar = (ImageView) itemView.findViewById(R.id.group_avatar);
			lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
			lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
			chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
			sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
			topview = itemView.findViewById(R.id.topview);
			topemptyview = itemView.findViewById(R.id.topemptyview);
		}
	}

	public void setGrouphomeclicklistener(View.OnClickListener grouphomeclicklistener) {
		this.grouphomeclicklistener = grouphomeclicklistener;
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

}
