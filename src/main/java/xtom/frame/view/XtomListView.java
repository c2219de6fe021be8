/*
 * Adds a tappable text footer to a ListView and turns reaching the end of the list into one
 * onStartLoadmore call. Its own scroll listener stays installed and forwards to the caller's. The
 * flags footerAdded, loadmoreable, loading and noMore gate startLoadmore. A load begins on a
 * scroll or a footer tap, and the screen must end it with stopLoadmore or one of its aliases, or
 * with noMoreData, before another can start.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that loads more at its end: while load-more is on, reaching the last row or tapping
 * the footer ("加载更多") calls the OnStartLoadListener once, until the screen says the load is
 * done. The app's screens call the same steps under several names; each is kept.
 */
public class XtomListView extends ListView {

	/**
	 * Made hidden in the constructor until setLoadmoreable shows it, and added as a non-selectable
	 * footer so item clicks skip it.
	 */
	private final TextView footer;
	private boolean footerAdded = false;
	private boolean loadmoreable = false;
	/**
	 * Set as a load starts and cleared by stopLoadmore, noMoreData or hideLoadmoreFooter; it keeps
	 * a burst of scroll events from starting the load twice.
	 */
	private boolean loading = false;
	/**
	 * Cleared by stopLoadmore, and so by showLoadmoreFooter, but left as it is by
	 * hideLoadmoreFooter.
	 */
	private boolean noMore = false;
	private OnStartLoadListener onStartLoadListener;
	private OnScrollListener outerScrollListener;

	public XtomListView(Context context) {
		this(context, null);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setVisibility(GONE);
		// 12 dp in pixels, e.g. 36 px at density 3.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(pad, pad, pad, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadmore();
			}
		});
		// Installed through super, because the override below only records the caller's listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (outerScrollListener != null) {
					outerScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// With no header, the footer and ten rows make total 11: first 5 and visible 6
				// reach 11 and start a load, while an empty list (total 1, the footer alone) never
				// does.
				if (visible > 0 && first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount()) {
					startLoadmore();
				}
				if (outerScrollListener != null) {
					outerScrollListener.onScroll(view, first, visible, total);
				}
			}
		});
		// Adds the footer at once, so getFooterViewsCount counts it from the start.
		showLoadmoreFooter();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerScrollListener = l;
	}

	private void startLoadmore() {
		// Every gate must pass, so with no listener set or the footer removed, reaching the end
		// does nothing.
		if (loadmoreable && !loading && !noMore && footerAdded && onStartLoadListener != null) {
			loading = true;
			footer.setText("正在加载…");
			onStartLoadListener.onStartLoadmore();
		}
	}

	public void setOnStartLoadListener(OnStartLoadListener listener) {
		this.onStartLoadListener = listener;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
		footer.setVisibility(loadmoreable ? VISIBLE : GONE);
	}

	/** The load is over: the footer offers the next one. */
	public void stopLoadmore() {
		loading = false;
		// Clearing noMore here means stopLoadmore, or any alias such as refreshSuccess, makes
		// loading possible again after noMoreData.
		noMore = false;
		footer.setText("加载更多");
	}

	public void showLoadmoreFooter() {
		if (!footerAdded) {
			// Added only once; later calls just reset the text and the flags.
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		stopLoadmore();
	}

	public void hideLoadmoreFooter() {
		if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
		// noMore is left as it was.
		loading = false;
	}

	/** Nothing more to load. */
	public void noMoreData() {
		loading = false;
		noMore = true;
		footer.setText("没有更多了");
	}

	public void setnofootview(boolean noFooter) {
		if (noFooter) {
			hideLoadmoreFooter();
		} else {
			showLoadmoreFooter();
		}
	}

	public void loadmoreSuccess() {
		stopLoadmore();
	}

	public void finishLoadmore() {
		stopLoadmore();
	}

	public void loadmoreDone() {
		stopLoadmore();
	}

	public void onLoadComplete() {
		stopLoadmore();
	}

	public void refreshSuccess() {
		stopLoadmore();
	}

	public void refreshComplete() {
		stopLoadmore();
	}

	public void resetLoadmore() {
		stopLoadmore();
	}

	public void continueLoadmore() {
		showLoadmoreFooter();
	}

	public void showLoadmore() {
		showLoadmoreFooter();
	}

	public void showFooter() {
		showLoadmoreFooter();
	}

	public void hideFooter() {
		hideLoadmoreFooter();
	}

	public void showNoMore() {
		noMoreData();
	}

	/** Back to the first state: the footer shows and no load runs. */
	public void init() {
		showLoadmoreFooter();
	}

	public void setup() {
		init();
	}

	public void initDefaults() {
		init();
	}

	public void initView() {
		init();
	}

	public void prepare() {
		init();
	}

	public void simpleMode() {
		init();
	}

	public void reset() {
		init();
	}

	/** The list itself never refreshes from the top; its layout does. */
	public void disableRefresh() {
		init();
	}

	public interface OnStartLoadListener {
		void onStartLoadmore();
	}
}
