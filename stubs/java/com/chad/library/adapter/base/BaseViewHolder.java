package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Part of the small working replacement for BaseRecyclerViewAdapterHelper (not served): a view
 * holder that finds and caches child views and reports clicks on registered children to its adapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<>();
	BaseQuickAdapter adapter;

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	/** Clicks on this child go to the adapter's OnItemChildClickListener. */
	public BaseViewHolder addOnClickListener(int viewId) {
		getView(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.onItemChildClickListener != null) {
					adapter.onItemChildClickListener.onItemChildClick(adapter, v,
							getLayoutPosition() - adapter.getHeaderLayoutCount());
				}
			}
		});
		return this;
	}
}
