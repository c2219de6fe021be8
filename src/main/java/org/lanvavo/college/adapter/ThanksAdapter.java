/*
 * Feeds a list of strings to a list view as an endless loop: getCount reports Integer.MAX_VALUE
 * when there is data, and setData maps each position back into the list with a modulo.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;

import xtom.frame.FrameAdapter;

public class ThanksAdapter extends FrameAdapter {

	private List<String> datas;

	private Context mContext;

	private int size;
	
    private LayoutInflater mInflater;

	public ThanksAdapter(Context context, List<String> datas) {
		super();
		this.mContext = context;
		this.datas = datas;
		// The size at construction time; setData reads the current size of datas for the modulo.
		this.size = datas.size();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// An empty list reports zero rows, which keeps setData from taking a modulo by zero.
		return datas.isEmpty() ? 0 : Integer.MAX_VALUE;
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
		log_w("getView  position=" + position);
		View view = convertView;
		if (view == null) {
			view = get();
		}

		setData(position, view);

		return view;
	}

	/**
	 * Inflates a row and stores its holder under R.id.TAG, which setData reads back on every bind,
	 * recycled or not.
	 */
	private View get() {
		View view = mInflater.inflate(R.layout.listitem_thanks, null);
		ViewHolder holder = new ViewHolder();
		findView(holder, view);

		view.setTag(R.id.TAG, holder);

		return view;
	}

	private static class ViewHolder {
		private TextView txt;
		
	}

	private void findView(ViewHolder holder, View view) {
		holder.txt = (TextView) view.findViewById(R.id.txt);
	}

	/**
	 * Example: with three strings, position 7 reads index 7 % 3 = 1.
	 */
	private void setData(int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);

		// the list repeats endlessly
		String item = datas.get(position % datas.size());

		holder.txt.setText(item);
	}

}
