/*
 * Grid adapter for one page of function items. It always reports columns × 4 cells and maps each
 * cell to the item at pageIndex × 4 × columns + position, leaving cells past the end of the list
 * blank. Views are inflated once and reused through a ViewHolder kept as the view's tag. The icon
 * size is applied only when a view is first inflated, so it has to be set before the grid builds
 * its views.
 */
package com.brirobex.commonview.functionlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import xtom.frame.R;
import xtom.frame.FrameAdapter;

public class FunctionGridAdapter extends FrameAdapter{
	private LayoutInflater inflater;
	private List<FunctionItem> items;
	private int columns;
	private int pageIndex;
	private static class ViewHolder {
		private ImageView icon;
		private TextView label;
		private View layout;
	}
	private View.OnClickListener clickListener;
	/**
	 * 0 keeps the icon size from the item layout; any positive value is in pixels.
	 */
	private int iconSize = 0;
	public FunctionGridAdapter(Context context, List<FunctionItem> items, int columns,int pageIndex, 
			View.OnClickListener clickListener) {
		mContext = context;
		this.items = items;
		this.columns = columns;
		this.pageIndex=pageIndex;
		this.clickListener = clickListener;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setIconSize(int size) {
		iconSize = size;
	}
	@Override
	public int getCount() {
		// The cell count is the same on every page, including the last, so the grid keeps its
		// shape; bindView blanks the cells that have no item.
		return items != null?columns * 4:0;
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
		// A new view is built only when none is offered for reuse; otherwise the recycled one is
		// rebound.
		if (convertView == null) {
			convertView = createView(type);
		}
		
		bindView(position,convertView);
		return convertView;
	}
	private void bindView(int position,View live) {
		ViewHolder holder = (ViewHolder) live.getTag();
		
		// index of the first item on this page
		int currIndex=pageIndex*4*columns;
		// Example: with 3 columns, page 1 and 15 items, currIndex is 12, so positions 0..2 show
		// items 12..14 and positions 3..11 are blank.
		if (position<items.size()-(currIndex))
		{
			FunctionItem item = items.get(currIndex+position);
			holder.icon.setImageResource(item.iconRes);
			holder.label.setText(item.getName());
			// Storing the item under the R.id.TAG key lets the shared click listener read it from
			// the clicked view.
			holder.layout.setTag(R.id.TAG, item);
			holder.layout.setOnClickListener(clickListener);
		}
		else {
			// Reused views must be cleared, or a blank cell would keep the icon, item tag and
			// click listener of the cell it last showed.
			holder.icon.setImageResource(0);
			holder.label.setText("");
			holder.layout.setTag(R.id.TAG, null);
			holder.layout.setOnClickListener(null);
		}
	}

	private View createView(int type) {
		View live = inflater.inflate(org.lanvavo.college.R.layout.commom_function_item, null);
		ViewHolder holder = new ViewHolder();


		holder.icon = (ImageView) live.findViewById(org.lanvavo.college.R.id.func_img);
		holder.label = (TextView) live.findViewById(org.lanvavo.college.R.id.func_name);
		holder.layout = live.findViewById(org.lanvavo.college.R.id.func_lay);

		if (iconSize > 0) {
			// The cast requires the icon's parent in the item layout to be a RelativeLayout; width
			// and height both become iconSize pixels.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.icon.getLayoutParams();
			params.width = iconSize;
			params.height = iconSize;
			holder.icon.setLayoutParams(params);
		}

		live.setTag(holder);
		return live;
	}
}
