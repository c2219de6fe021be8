/*
 * Binds a list of departments to rows where exactly one row, at index `choosed`, shows a selection
 * mark. Fresh rows are inflated once with a ViewHolder stored under R.id.TAG. Every bind then sets
 * text, dividers and a coloured avatar, and stores the row's position under R.id.index. A tap
 * reads that position back and goes through clickindex. clickindex tells the owning activity
 * first, then moves the mark and redraws the list. The adapter, the activity and the list share
 * the same index space.
 */
package org.lanvavo.college.adapter;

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

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.DeleteDeparmentActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class DeleteDepartmentAdapter extends XtomAdapter {
	private ArrayList<Group> departlist;
	private DeleteDeparmentActivity mActivity;
	DisplayImageOptions options;
	private GroupAuth myGroupAuth;
	private int sel_index = -1;
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();
	/**
	 * Index of the single highlighted row; only the row whose position equals it shows sel_img,
	 * and clickindex moves it.
	 */
	int choosed=0;

	public DeleteDepartmentAdapter(Context context,
			ArrayList<Group> departlist,int choosed) {
		super(context);
		this.departlist = departlist;
		this.choosed = choosed;
		// The constructor casts the context to DeleteDeparmentActivity, so any other context
		// throws ClassCastException here; taps later report to this activity.
		mActivity = (DeleteDeparmentActivity) context;

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	@Override
	public int getCount() {
		// A null list is treated as zero rows rather than failing.
		return departlist == null ? 0 : departlist.size();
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
	public View getView(final int position, View view, ViewGroup viewgroup) {
		// A recycled row already carries its ViewHolder, so inflation and view lookup happen only
		// for fresh rows.
		if (view == null) {
			view = get();
		}
		Group department = departlist.get(position);
		setData(view, department, position);
		// The plain tag holds the row's Group, while the keyed tags R.id.TAG and R.id.index hold
		// the holder and the position, so the three never overwrite each other.
		view.setTag(department);
		return view;
	}

	private View get() {
		View view;
		view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_delparment, null);
		ViewHolder holder = new ViewHolder();
		findViewText(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData(View view, final Group department, final int position) {
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		setDataText(holder, department, position);
		// The position is stored again on every bind because a recycled view may have shown
		// another row; the shared click listener reads it back.
		view.setTag(R.id.index, position);
		view.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder holder, final Group department,
			final int position) {
		if (position==choosed) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.INVISIBLE);
		}
		
		holder.name.setText(department.getNickname());
		
		// Only the first row shows the view_emp spacer above it.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}
		// The last row ends with lastimg instead of a divider; with 4 departments, only position 3
		// takes this branch.
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		String group_id = department.getGroup_id();
		holder.color_avatar.setVisibility(View.VISIBLE);
		// The last character of group_id picks one of ten oval backgrounds: group_id "1027" gives
		// 7 and bg_oval_7. That character must be a digit, or parseInt throws
		// NumberFormatException.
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
		// The avatar label keeps the first two characters, so "Finance" becomes "Fi"; names of one
		// or two characters are shown whole.
		if (length > 2) {
			nickname = nickname.substring(0, 2);
		}
		holder.avatar_name.setText(nickname);

	}

	private void findViewText(ViewHolder holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.bottomview = view.findViewById(R.id.bottomview);

		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

	}

	private static class ViewHolder {
		TextView name;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
		public View color_avatar;
		public ImageView color_img;
		public TextView avatar_name;
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is read as an Integer, which setData stores on every bind.
			int index = (Integer) v.getTag(R.id.index);

			clickindex(index);
		}
	};

	/**
	 * The activity is told first. The highlight then moves and every row is redrawn, so the
	 * previous row hides its sel_img.
	 */
	public void clickindex(int index) {
		mActivity.addChoosed(index);
		choosed = index;
		notifyDataSetChanged();
	}

	public void setGroupAuth(GroupAuth auth) {
		myGroupAuth = auth;
	}

	public ArrayList<SimpleUser> getSelIndexList() {
		return selIndexList;
	}

	public void clearSelIndexList() {
		selIndexList.clear();
	}

}
