/*
 * Adapts a list of Location items into rows that show each caption and distance, with one row
 * drawn as selected. Each row is inflated once and given a ViewHolder stored under the R.id.TAG
 * tag. getView reuses the row and passes it to setData. The selected index is changed either by
 * setselectpos, which only records it, or by resetitemsimg, which also redraws the list.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;

import xtom.frame.BaseListAdapter;

public class AttendancePreviewLocationAdapter extends BaseListAdapter
{

	private BaseActivity mActivity;

	private List<AttendancePreviewLocationActivity.Location> poiitems;

	private View fatherView;

	private int selected_position = 0;

	private static class ViewHolder
	{
		TextView poi_address;

		TextView poi_distance;

		ImageView poi_ico;

	}

	public AttendancePreviewLocationAdapter(Context context, List<AttendancePreviewLocationActivity.Location> poiitems, View v)
	{
		super(context);
		this.poiitems = poiitems;
		// The context is cast here, so it must be a BaseActivity or construction throws
		// ClassCastException.
		mActivity = (BaseActivity) context;
		this.fatherView = v;
	}

	/**
	 * Only swaps the reference; rows are not redrawn until notifyDataSetChanged is called.
	 */
	public void setListData(List<AttendancePreviewLocationActivity.Location> poiitems)
	{
		this.poiitems = poiitems;
	}

	public void setselectpos(int pos)
	{
		this.selected_position = pos;
	}

	@Override
	public int getCount()
	{
		// A null list shows no rows rather than throwing.
		return poiitems == null ? 0 : poiitems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Records the selected index and redraws, so both the previously selected row and the new one
	 * change their look.
	 */
	public void resetitemsimg(int selected_position)
	{
		this.selected_position = selected_position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Only a fresh row needs building; recycled rows already carry their holder under
			// R.id.TAG.
			convertView = get(0);
		}

		AttendancePreviewLocationActivity.Location poiitem = poiitems.get(position);

		setData(convertView, position, poiitem, poiitem.getCaption());

		return convertView;
	}

	private void setData(View convertView, int position, AttendancePreviewLocationActivity.Location poiitem, String addString)
	{
		ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.TAG);
		String distancestr = poiitem.getDistance();
		viewHolder.poi_address.setText(addString);
		// A distance such as "1.5" becomes "1.5km", while a value that isNull reports as empty is
		// shown unchanged.
		distancestr = isNull(distancestr) ? distancestr : distancestr + "km";
		viewHolder.poi_distance.setText(distancestr);

		// Both branches set the icon and text color because rows are recycled; otherwise a reused
		// row could keep the selected look.
		if (position == selected_position)
		{
			viewHolder.poi_ico.setImageResource(R.drawable.attendance_location_left_selected);
			viewHolder.poi_address.setTextColor(mContext.getResources().getColor(R.color.gray55));
		}
		else
		{
			viewHolder.poi_ico.setImageResource(R.drawable.attendance_location_left_normal);
			viewHolder.poi_address.setTextColor(mContext.getResources().getColor(R.color.grayAA));
		}
	}

	/**
	 * Inflates the item layout without a parent, looks up its three views once, and stores the
	 * holder under R.id.TAG where setData reads it back.
	 */
	private View get(int position)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_attendace_preview_location_item, null);

		ViewHolder viewHolder = new ViewHolder();
		findView(viewHolder, view);
		view.setTag(R.id.TAG, viewHolder);
		return view;
	}

	private void findView(ViewHolder viewHolder, View view)
	{
		viewHolder.poi_distance = (TextView) view.findViewById(R.id.distance);
		viewHolder.poi_address = (TextView) view.findViewById(R.id.poi_address);
		viewHolder.poi_ico = (ImageView) view.findViewById(R.id.loc_img);
	}
}
