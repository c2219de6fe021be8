package com.chad.library.adapter.base.entity;

/**
 * Part of the small working replacement for BaseRecyclerViewAdapterHelper (not served): an item
 * that names its own view type.
 */
public interface MultiItemEntity {
	int getItemType();
}
