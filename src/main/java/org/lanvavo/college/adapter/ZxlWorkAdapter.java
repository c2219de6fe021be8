/*
 * Lists ZxlWork tasks as a stacked group whose first, middle, last and lone rows each use a
 * separate layout, with overdue and warning badges on each row. getItemViewType chooses the layout
 * from the position and the current count. get inflates that layout only when no view is offered
 * for recycling, and setData refills the text and badges. Tapping a row opens TaskInfoActivity for
 * the task stored in the row's tag.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.ZxlWork;

import xtom.frame.XtomAdapter;

public class ZxlWorkAdapter extends XtomAdapter {

	private List<ZxlWork> workinfos;

	/**
	 * Cache of the item count, rewritten on every getItemViewType call.
	 */
	private int real_num = 0;
	private final static int VIEWTYPE_NORMAL_UP = 0;
	private final static int VIEWTYPE_NORMAL_MID = 1;
	private final static int VIEWTYPE_NORMAL_DOWN = 2;
	private final static int VIEWTYPE_NORMAL_SINGLE = 3;
	private final static int First_item_index = 0;

	public ZxlWorkAdapter(Context context, List<ZxlWork> workinfos) {
		super(context);
		this.workinfos = workinfos;
	}

	public void setListData(List<ZxlWork> workinfos) {
		this.workinfos = workinfos;
	}

	@Override
	public int getCount() {
		return workinfos == null ? 0 : workinfos.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 items, position 0 is UP, 1 is MID and 2 is DOWN; with 1 item the only row is
		// SINGLE. Types depend on the count, so appending an item turns the old last row into MID.
		real_num = getCount();
		if (real_num == 1) {
			return VIEWTYPE_NORMAL_SINGLE;
		} else if (position == 0 && real_num > 1) {
			return VIEWTYPE_NORMAL_UP;
		} else if (position == real_num - 1) {
			return VIEWTYPE_NORMAL_DOWN;
		} else {
			return VIEWTYPE_NORMAL_MID;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the four type constants 0 to 3, because ListView recycles views per type and
		// hands getView only a view of the same type.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = get(type);
		}
		setData(convertView, position);
		return convertView;
	}

	private void setData(View convertView, int i) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		int index = i + First_item_index;

		ZxlWork item = workinfos.get(index);
		holder.workcontent.setText(item.content);
		// Comparing from the constant keeps a null flag from throwing, and anything but "1" hides
		// the badge. Both branches set visibility so recycled rows do not keep old badges.
		if ("1".equals(item.is_overdue)) {
			holder.yuqiimg.setVisibility(View.VISIBLE);
		} else {
			holder.yuqiimg.setVisibility(View.GONE);
		}
		if ("1".equals(item.is_warning)) {
			holder.warnimg.setVisibility(View.VISIBLE);
		} else {
			holder.warnimg.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(itemclicklistener);
		convertView.setTag(item);
	}

	/**
	 * The types differ only in their layout; the holder is filled by the same findView, so all
	 * four layouts are expected to carry the same three view ids.
	 */
	private View get(int type) {
		View view = null;
		ViewHolder holder = new ViewHolder();
		switch (type) {
		case VIEWTYPE_NORMAL_MID:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_zxlwork_mid, null);
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_NORMAL_DOWN:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_zxlwork_down, null);
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_NORMAL_UP:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_zxlwork_up, null);
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_NORMAL_SINGLE:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_zxlwork_single, null);
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		default:
			break;
		}

		return view;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.yuqiimg = ((ImageView) convertView.findViewById(R.id.yuqiimg));
		holder.warnimg = ((ImageView) convertView.findViewById(R.id.warnimg));
		holder.workcontent = ((TextView) convertView.findViewById(R.id.workcontent));
	}

	private static class ViewHolder {
		public TextView workcontent;
		public ImageView yuqiimg, warnimg;
	}

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZxlWork item = (ZxlWork) v.getTag();
			Intent intent = new Intent(mContext, TaskInfoActivity.class);
			// Passes the task's own id under "work_id", the same extra key that WorkMsgAdapter
			// fills with task_id.
			intent.putExtra("work_id", item.id);
			mContext.startActivity(intent);
		}
	};
}
