/*
 * Fills a grid with listitem_gridview_warns cells, each showing one Warning's content text.
 * getView inflates a cell through get only when no recycled view is passed in, keeping its
 * TextView in a ViewHolder under R.id.TAG, and setData then reads that holder back to write the
 * text for the position.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.Warning;

import xtom.frame.XtomAdapter;

public class WarnGridViewAdapter extends XtomAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Warning> datas;
	public WarnGridViewAdapter(Context mContext, List<Warning> datas) {
		super();
		this.mContext = mContext;
		this.datas = datas;
		mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// datas must not be null; an empty list shows no cells.
		return datas.size();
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
		// Logs every getView call with its position through log_w.
		log_w("getView  position="+position);
		if(convertView == null){
			convertView = get();
		}
		setData(position,convertView);
		return convertView;
	}
	
	private View get(){
		View convertView = mInflater.inflate(R.layout.listitem_gridview_warns, null);
		ViewHolder holder = new ViewHolder();
		holder.daytxt = (TextView) convertView.findViewById(R.id.daytxt);
		convertView.setTag(R.id.TAG, holder);
		return convertView;
	}
	
	private void setData(int position,View convertView){
		// The holder is read back from the same R.id.TAG key that get stored it under.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		String content = datas.get(position).getcontent();
		holder.daytxt.setText(content);
	}
	
	private static class ViewHolder {
		private TextView daytxt;
	}
}
