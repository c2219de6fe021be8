package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Part of the IM cloud replacement (io.rong is not served): a list adapter that makes and binds its rows. */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context mContext;
	protected final List<T> mList = new ArrayList<>();

	public BaseAdapter(Context context) {
		mContext = context;
	}

	protected abstract View newView(Context context, int position, ViewGroup group);

	protected abstract void bindView(View v, int position, T data);

	public void add(T item) {
		mList.add(item);
	}

	public void add(T item, int position) {
		mList.add(position, item);
	}

	public void addCollection(Collection<T> items) {
		mList.addAll(items);
	}

	public void remove(int position) {
		mList.remove(position);
	}

	public void clear() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : newView(mContext, position, parent);
		bindView(v, position, getItem(position));
		return v;
	}
}
