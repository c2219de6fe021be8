package com.chad.library.adapter.base.loadmore;

/**
 * BaseQuickAdapter's load-more footer (small replacement): its layout and the ids of its loading,
 * failed and ended views.
 */
public abstract class LoadMoreView {
	public abstract int getLayoutId();

	protected abstract int getLoadingViewId();

	protected abstract int getLoadFailViewId();

	protected abstract int getLoadEndViewId();
}
