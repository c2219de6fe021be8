/*
 * Feeds a RecyclerView with a header row followed by one row per department. Adapter position 0
 * always maps to the sort_top header. Position p ≥ 1 maps to groupList[p − 1]. setgroupList caches
 * the list size in groupsize, and both getItemCount and the last-row check use that cached value.
 * Each department row shows its name, a divider or end marker, and an oval avatar coloured by the
 * last digit of its group id.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;

public class DepartmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<Group> groupList;
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options;
	private BaseFragment fragment;

	/**
	 * The cached size of groupList. It is kept in step only by setgroupList, which the constructor
	 * also calls.
	 */
	private int groupsize = 0;
	private android.view.View.OnClickListener grouphomeclicklistener;

	private static final int VIEWTYPE_Head = 0;
	private static final int VIEWTYPE_1 = 1;

	public DepartmentRecyclerAdapter(Context context, ArrayList<Group> groupList) {
		mContext = context;

		mInflater = LayoutInflater.from(mContext);

		setgroupList(groupList);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	/**
	 * Replaces the list and its cached size without notifying the RecyclerView, so callers must
	 * call a notify method afterwards for the change to show. A null list counts as zero
	 * departments.
	 */
	public void setgroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;

		if (groupList != null) {
			groupsize = groupList.size();
		} else {
			groupsize = 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == VIEWTYPE_Head) {
			holder = new ViewHolder0(mInflater.inflate(R.layout.sort_top,
					parent, false));
		} else if (viewType == VIEWTYPE_1) {
			holder = new ViewHolder1(mInflater.inflate(
					R.layout.listitem_department, parent, false));
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		int getItemViewType = 0;

		// Position 0 is always the header; every other position is a department row.
		if (position == 0) {
			getItemViewType = VIEWTYPE_Head;
		} else {
			getItemViewType = VIEWTYPE_1;
		}

		return getItemViewType;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
		// The header holder has nothing to bind.
		if (viewHolder instanceof ViewHolder0) {
			
		} else {
			if (viewHolder instanceof ViewHolder1) {
				// Positions are shifted by one for the header, so position 1 shows groupList[0].
				Group department = groupList.get(pos - 1);
				setData((ViewHolder1) viewHolder, department, pos);
			}
		}
	}

	private void setData(final ViewHolder1 holder, final Group department,
			final int position) {
		// The top line is always hidden, whatever the row's position.
		holder.topline.setVisibility(View.GONE);
		holder.name.setText(department.getNickname());
		// Department positions run from 1 to groupsize, so the row equal to groupsize is the last.
		// With 3 departments, position 3 shows lastimg and bottomview, and positions 1 and 2 show
		// the divider.
		if (position == groupsize) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		holder.arrow_next.setImageResource(R.drawable.depart_sort);

		String group_id = department.getGroup_id();

		// The last character of group_id picks the oval: "2045" gives 5 and bg_oval_5. A non-digit
		// last character makes parseInt throw.
		int index = Integer.parseInt(group_id.substring(group_id.length() - 1));
		switch (index) {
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

		String nickname = department.getNickname();
		int length = nickname.length();
		// The avatar label keeps the last two characters, so "Marketing" becomes "ng".
		if (length > 2) {
			nickname = nickname.substring(length - 2);
		}
		holder.avatar_name.setText(nickname);

	}

	@Override
	public int getItemCount() {
		// One extra item is added for the header, so an empty or null list still shows it.
		int temp = groupsize+1;
		return temp;
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	public static class ViewHolder1 extends RecyclerView.ViewHolder {
		ImageView topline;

		ImageView color_img;
		TextView avatar_name;

		TextView name;

		public ImageView lineimg;

		public ImageView lastimg;

		public View bottomview;

		ImageView arrow_next;

		ImageView sel_img;

		/**
		 * Looks up every child view once per holder, so binding never searches the view tree
		 * again.
		 */
		public ViewHolder1(View itemView) {
			super(itemView);
			topline = (ImageView) itemView.findViewById(R.id.topline);

			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			color_img = (ImageView) itemView.findViewById(R.id.color_img);

			name = (TextView) itemView.findViewById(R.id.list_member_name);
			arrow_next = (ImageView) itemView.findViewById(R.id.arrow_next);

			sel_img = (ImageView) itemView.findViewById(R.id.sel_img);

			lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
			lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
			bottomview = itemView.findViewById(R.id.bottomview);

		}

	}

	private static class ViewHolder0 extends RecyclerView.ViewHolder {

		public ViewHolder0(View itemView) {
			super(itemView);
		}

	}
	
}
