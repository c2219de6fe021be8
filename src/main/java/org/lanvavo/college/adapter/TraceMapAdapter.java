/*
 * Feeds a list of FootMark records into an XtomListView, showing each record's location and
 * creation time as one row. Rows use one of two layouts: the final position gets
 * listitem_trace_last and every other position gets listitem_trace, so the list view keeps a
 * separate recycle pool for each. getView inflates through get only when no recycled view is
 * passed in, get stores a TextHolder under R.id.TAG, and setData reads that holder back to fill
 * the text. setList only swaps the list reference and does not call notifyDataSetChanged itself.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.FootMark;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class TraceMapAdapter extends XtomAdapter {
	
	/**
	 * View type codes; they must stay within 0 to getViewTypeCount() - 1 because the list view
	 * uses them as indexes into its recycle pools.
	 */
	private static final int VIEWTYPE1 = 0;
	private static final int VIEWTYPE2 = 1;
	private ArrayList<FootMark> footList;
	private XtomListView mListView;

	public TraceMapAdapter(Context mContext, ArrayList<FootMark> footList, XtomListView mListView) {
		super(mContext);
		this.footList = footList;
		this.mListView = mListView;
	}
	/**修改数据的时候,重新对footList赋值*/
	public void setList(ArrayList<FootMark> footList){
		this.footList = footList;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows rather than failing.
		return footList==null?0:footList.size();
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
	public int getItemViewType(int position) {
		// Only the last position gets VIEWTYPE2; with five items, position 4 is type 1 and
		// positions 0 to 3 are type 0.
		return position==(footList.size()-1)?VIEWTYPE2:VIEWTYPE1;
	}
	//返回布局类型的数量
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct codes getItemViewType can return, here VIEWTYPE1 and
		// VIEWTYPE2.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out before the recycle check; a recycled convertView already has the
		// matching layout, because the list view only hands back views of the same type.
		int istype = getItemViewType(position);
		if (convertView == null) {
			//通过item的类别   来有针对性的使用layout布局
			convertView = get(istype);
		}
		FootMark tempant = footList.get(position);
		//通过不同的布局来 找控件   以及赋数据
		setData(istype, convertView, tempant,position);
		// The untagged slot carries the FootMark itself, kept apart from the holder under
		// R.id.TAG, so code that gets the row view can read its record back with getTag().
		convertView.setTag(tempant);
		return convertView;
	}
	/**把所有的布局都定义在这里  找控件的函数也定义在这里*/
	private View get(int viewtype) {
		View convertView = null;
		switch (viewtype) {
		case VIEWTYPE1:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_trace, null);
			TextHolder holder = new TextHolder();
			findViewText(holder, convertView);
			// The holder goes under the keyed R.id.TAG so the plain tag stays free for the row's
			// record.
			convertView.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE2:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_trace_last, null);
			holder = new TextHolder();
			findViewText(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
			break;
		}
		return convertView;
	}
	/**把所有的布局都定义在这里  给数据的函数也定义在这里*/
	private void setData(int viewtype, View convertView, FootMark footList, int position) {
		TextHolder holder;
		switch (viewtype) {
		case VIEWTYPE1:
			holder = (TextHolder) convertView.getTag(R.id.TAG);
			setDataText(holder, footList, viewtype, position);
			break;
		case VIEWTYPE2:
			holder = (TextHolder) convertView.getTag(R.id.TAG);
			setDataText(holder, footList, viewtype, position);
			break;
		}
	}
	// 实际给view赋值的函数
	private void setDataText(final TextHolder holder, final FootMark trace, int viewtype, int position) {
		holder.tracename.setText(trace.getlocation());
		holder.tracetime.setText(trace.getcreate_time());
	}

	/**
	 * 在这里关联Holder里面的控件
	 * @param holder
	 * @param view
	 */
	private void findViewText(TextHolder holder, View view) {
		holder.tracename = (TextView) view.findViewById(R.id.tracename);
		holder.tracetime = (TextView) view.findViewById(R.id.tracetime);
	}


	// 绑定控件的holder
	private static class TextHolder {
		TextView tracename, tracetime;
	}
}
