package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served): binds
 * a list of items through convert(), with optional header views (one row before the items), an
 * empty view shown when there are no items, item and child clicks, and a load-more request when
 * the last item is bound.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	static final int HEADER_VIEW = 0x10000111;
	static final int EMPTY_VIEW = 0x10000555;

	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected int mLayoutResId;
	protected List<T> mData;

	private LinearLayout headerLayout;
	private View emptyView;
	private OnItemClickListener onItemClickListener;
	OnItemChildClickListener onItemChildClickListener;
	private RequestLoadMoreListener loadMoreListener;
	private boolean loadMoreEnabled;
	private boolean loading;
	private LoadMoreView loadMoreView;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		mLayoutResId = layoutResId;
	}

	public BaseQuickAdapter(List<T> data) {
		this(0, data);
	}

	public BaseQuickAdapter(int layoutResId) {
		this(layoutResId, null);
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	public T getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	public void setNewData(List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		loading = false;
		notifyDataSetChanged();
	}

	public void addData(List<T> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		onItemChildClickListener = listener;
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
		loadMoreListener = listener;
		loadMoreEnabled = listener != null;
	}

	/** Headers stay above the empty view (the only way this replacement shows them). */
	public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
	}

	/** The footer that stands for the next page while it loads. */
	public void setLoadMoreView(LoadMoreView loadMoreView) {
		// The view is only kept here and no footer row is ever added, whereas BRVAH shows it below
		// the items while a page loads.
		this.loadMoreView = loadMoreView;
	}

	/**
	 * The RecyclerView is ignored here; only the listener is used.
	 */
	public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
		setOnLoadMoreListener(listener);
	}

	/** The page asked for has arrived; the next may be asked for. */
	public void loadMoreComplete() {
		loading = false;
	}

	/** There is no further page. */
	public void loadMoreEnd() {
		loadMoreEnd(false);
	}

	/**
	 * Both forms only stop further requests here; BRVAH also shows an end footer unless gone is
	 * true.
	 */
	public void loadMoreEnd(boolean gone) {
		loading = false;
		loadMoreEnabled = false;
	}

	public void setEnableLoadMore(boolean enable) {
		loadMoreEnabled = enable && loadMoreListener != null;
	}

	public void setEmptyView(View view) {
		emptyView = view;
		notifyDataSetChanged();
	}

	public void removeHeaderView(View header) {
		if (headerLayout != null) {
			headerLayout.removeView(header);
			notifyDataSetChanged();
		}
	}

	public int addHeaderView(View header) {
		if (headerLayout == null) {
			headerLayout = new LinearLayout(header.getContext());
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (header.getParent() instanceof ViewGroup) {
			((ViewGroup) header.getParent()).removeView(header);
		}
		headerLayout.addView(header);
		notifyDataSetChanged();
		return headerLayout.getChildCount() - 1;
	}

	/** Replaces the first header view, or adds it. */
	public int setHeaderView(View header) {
		if (headerLayout != null && headerLayout.getChildCount() > 0) {
			headerLayout.removeViewAt(0);
			if (header.getParent() instanceof ViewGroup) {
				((ViewGroup) header.getParent()).removeView(header);
			}
			headerLayout.addView(header, 0);
			notifyDataSetChanged();
			return 0;
		}
		return addHeaderView(header);
	}

	public int getHeaderLayoutCount() {
		return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
	}

	private boolean showsEmpty() {
		return emptyView != null && mData.isEmpty();
	}

	@Override
	public int getItemCount() {
		return getHeaderLayoutCount() + (showsEmpty() ? 1 : mData.size());
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeaderLayoutCount()) {
			return HEADER_VIEW;
		}
		if (showsEmpty()) {
			return EMPTY_VIEW;
		}
		return getDefItemViewType(position - getHeaderLayoutCount());
	}

	protected int getDefItemViewType(int position) {
		return super.getItemViewType(position);
	}

	protected View getItemView(int layoutResId, ViewGroup parent) {
		return mLayoutInflater.inflate(layoutResId, parent, false);
	}

	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		return createBaseViewHolder(getItemView(mLayoutResId, parent));
	}

	@SuppressWarnings("unchecked")
	protected K createBaseViewHolder(View view) {
		return (K) new BaseViewHolder(view);
	}

	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		mLayoutInflater = LayoutInflater.from(mContext);
		K holder;
		if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
			View view = viewType == HEADER_VIEW ? headerLayout : emptyView;
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			holder = createBaseViewHolder(view);
		} else {
			holder = onCreateDefViewHolder(parent, viewType);
			final K clicked = holder;
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(BaseQuickAdapter.this, v,
								clicked.getLayoutPosition() - getHeaderLayoutCount());
					}
				}
			});
		}
		holder.adapter = this;
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		int type = holder.getItemViewType();
		if (type == HEADER_VIEW || type == EMPTY_VIEW) {
			return;
		}
		int index = position - getHeaderLayoutCount();
		convert(holder, mData.get(index));
		if (index == mData.size() - 1 && loadMoreEnabled && !loading && loadMoreListener != null) {
			loading = true;
			loadMoreListener.onLoadMoreRequested();
		}
	}
}
