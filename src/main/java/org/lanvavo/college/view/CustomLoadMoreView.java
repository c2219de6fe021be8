/*
 * Supplies the load-more footer layout and the ids of its loading, failed and end children, which
 * the LoadMoreView base class switches between. All three ids must exist in view_load_more.
 */
package org.lanvavo.college.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import org.lanvavo.college.R;

/**
 * 资讯列表底部的加载更多：加载中、加载失败（点击重试）、没有更多三种状态
 */
public class CustomLoadMoreView extends LoadMoreView {

	@Override
	public int getLayoutId() {
		return R.layout.view_load_more;
	}

	@Override
	protected int getLoadingViewId() {
		return R.id.load_more_loading_view;
	}

	@Override
	protected int getLoadFailViewId() {
		return R.id.load_more_load_fail_view;
	}

	@Override
	protected int getLoadEndViewId() {
		return R.id.load_more_load_end_view;
	}
}
