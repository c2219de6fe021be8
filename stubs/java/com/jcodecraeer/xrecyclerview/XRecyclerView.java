package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small working replacement for XRecyclerView (the library is not served): a RecyclerView that
 * asks its LoadingListener for a refresh when the list is pulled down at its top, and for the next
 * page when it comes to rest on its last item, with an optional footer view and an empty view.
 * As in the library, the list's position 0 is the refresh header (no height while not pulled), so
 * the caller's item i is the list's position i + 1.
 */
public class XRecyclerView extends RecyclerView {

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int TYPE_REFRESH_HEADER = -10000;
	private static final int TYPE_FOOTER = -10001;

	private LoadingListener loadingListener;
	private boolean pullRefreshEnabled = true;
	private boolean loadingMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;
	private View emptyView;
	private View footView;
	private WrapAdapter wrapAdapter;
	private float downY = -1;

	private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			if (wrapAdapter != null) {
				wrapAdapter.notifyDataSetChanged();
			}
			checkEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			onChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			onChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			onChanged();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			onChanged();
		}
	};

	public XRecyclerView(Context context) {
		this(context, null);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
		if (!enabled) {
			loadingMore = false;
		}
	}

	public void setEmptyView(View view) {
		emptyView = view;
		checkEmpty();
	}

	public View getEmptyView() {
		return emptyView;
	}

	/** A view shown after the last item while a next page is loading. */
	public void setFootView(View view) {
		footView = view;
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	/** Starts a refresh as a pull down would. */
	public void refresh() {
		if (pullRefreshEnabled && loadingListener != null && !refreshing) {
			refreshing = true;
			loadingListener.onRefresh();
		}
	}

	public void refreshComplete() {
		refreshing = false;
		loadingMore = false;
		checkEmpty();
	}

	public void refreshSuccess() {
		refreshComplete();
	}

	public void refreshFail() {
		refreshComplete();
	}

	public void loadMoreComplete() {
		loadingMore = false;
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	public void loadmoreComplete() {
		loadMoreComplete();
	}

	/** No further page: the list stops asking for one until loading more is enabled again. */
	public void setNoMore(boolean noMore) {
		loadingMore = false;
		// setLoadingMoreEnabled and setNoMore share one flag here, so setNoMore(false) turns
		// loading back on; the library keeps no-more apart and shows it in its footer.
		loadingMoreEnabled = !noMore;
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	public void reset() {
		refreshing = false;
		loadingMore = false;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = wrapAdapter == null ? null : wrapAdapter.inner;
		if (old != null) {
			old.unregisterAdapterDataObserver(emptyObserver);
		}
		wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(wrapAdapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(emptyObserver);
		}
		checkEmpty();
	}

	@Override
	public Adapter getAdapter() {
		return wrapAdapter == null ? null : wrapAdapter.inner;
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		super.setLayoutManager(layout);
		if (layout instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) layout;
			final GridLayoutManager.SpanSizeLookup given = grid.getSpanSizeLookup();
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return wrapAdapter != null && (position == 0 || wrapAdapter.isFooter(position)) ? grid.getSpanCount()
							: given.getSpanSize(position - 1);
				}
			});
		}
	}

	private void checkEmpty() {
		if (emptyView == null) {
			return;
		}
		Adapter inner = getAdapter();
		boolean empty = inner == null || inner.getItemCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state == SCROLL_STATE_IDLE) {
			loadMoreIfAtEnd();
		}
	}

	private void loadMoreIfAtEnd() {
		if (!loadingMoreEnabled || loadingListener == null || loadingMore || refreshing || wrapAdapter == null) {
			return;
		}
		LayoutManager lm = getLayoutManager();
		// A StaggeredGridLayoutManager gives -1 here, so it never loads more, unlike the library,
		// which checks staggered grids too.
		int last = lm instanceof LinearLayoutManager ? ((LinearLayoutManager) lm).findLastVisibleItemPosition() : -1;
		int count = wrapAdapter.inner.getItemCount();
		if (count > 0 && last >= count) {
			loadingMore = true;
			wrapAdapter.notifyDataSetChanged();
			loadingListener.onLoadMore();
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// the header row has no height, so RecyclerView's scroll offset counts it as a row above the top: while it is
		// laid out, the list is at its top unless the first row has moved above the edge
		if (direction < 0 && getChildCount() > 1 && getChildAdapterPosition(getChildAt(0)) == 0) {
			return getChildAt(1).getTop() < getPaddingTop();
		}
		return super.canScrollVertically(direction);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float pulled = downY < 0 ? 0 : e.getRawY() - downY;
			downY = -1;
			// A refresh fires on release after a 60dp drag at the top, while the library fires one
			// once its stretching header is pulled past its full height.
			if (pulled > getResources().getDisplayMetrics().density * 60 && !canScrollVertically(-1)) {
				refresh();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(e);
	}

	/** The refresh header, the caller's adapter, and a footer row while a next page loads. */
	private class WrapAdapter extends Adapter<ViewHolder> {
		final Adapter inner;

		WrapAdapter(Adapter inner) {
			this.inner = inner;
		}

		boolean isFooter(int position) {
			return position > inner.getItemCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_REFRESH_HEADER : isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position - 1);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_REFRESH_HEADER) {
				// This header is blank and always zero height, unlike the library's header, which
				// grows with the pull and shows an arrow and status text.
				View header = new View(parent.getContext());
				header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
				return new ViewHolder(header) {
				};
			}
			if (viewType == TYPE_FOOTER) {
				View v = footView;
				if (v == null) {
					TextView t = new TextView(parent.getContext());
					t.setText("...");
					v = t;
				}
				if (v.getParent() instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				return new ViewHolder(v) {
				};
			}
			return inner.onCreateViewHolder(parent, viewType);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position > 0 && !isFooter(position)) {
				inner.onBindViewHolder(holder, position - 1);
			}
		}

		@Override
		public int getItemCount() {
			// The footer row exists only while a page loads, while the library keeps one whenever
			// loading more is enabled.
			return 1 + inner.getItemCount() + (loadingMore ? 1 : 0);
		}

		@Override
		public long getItemId(int position) {
			return position == 0 || isFooter(position) ? NO_ID : inner.getItemId(position - 1);
		}
	}
}
