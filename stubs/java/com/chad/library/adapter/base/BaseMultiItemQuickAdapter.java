package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Part of the small working replacement for BaseRecyclerViewAdapterHelper (not served): each item
 * names its view type, and each type has its own layout.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
		extends BaseQuickAdapter<T, K> {

	private final SparseIntArray layouts = new SparseIntArray();

	public BaseMultiItemQuickAdapter(List<T> data) {
		super(data);
	}

	protected void addItemType(int type, int layoutResId) {
		layouts.put(type, layoutResId);
	}

	@Override
	protected int getDefItemViewType(int position) {
		return mData.get(position).getItemType();
	}

	@Override
	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		return createBaseViewHolder(getItemView(layouts.get(viewType), parent));
	}
}
