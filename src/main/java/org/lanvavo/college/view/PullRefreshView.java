/*
 * Pulls the content child down by translation once it is at its top, and on release springs it
 * back, parks it at the refresh distance and starts a refresh, or slides it off the bottom. Finger
 * gestures arrive through onInterceptTouchEvent and onTouchEvent, and a nested scroller can feed
 * moves through onPullTouchEvent. Every path ends in moveTo, which shifts the content and the
 * ProgressBar header and reports to OnMoveListener. The content's translationY is the single pull
 * state, and refreshing blocks new pulls until refreshSuccess, refreshFailed or maskRefreshView
 * ends it.
 */
package org.lanvavo.college.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * 首页各标签页的下拉容器：内容在顶部时可下拉；松手时超过刷新距离开始刷新（可刷新时），
 * 超过下拉距离则内容滑出屏幕并回调OnMoveListener.onDown()
 */
public class PullRefreshView extends FrameLayout {

	/**
	 * Only half of the finger's travel moves the content: a 20px drag shifts it 10px.
	 */
	private static final float FRICTION = 0.5f;
	private final int touchSlop;
	/**
	 * Always child 0, because the constructor adds it before any inflated children; that is why
	 * content() takes child 1.
	 */
	private final ProgressBar header;
	private int refreshDistance;
	private int pullDownDistance;
	private boolean refreshable = true;
	/**
	 * Set when release() starts a refresh and cleared by finishRefresh or maskRefreshView; while
	 * it is set, no pull is taken.
	 */
	private boolean refreshing;
	/**
	 * downY is where the gesture began and serves the slop test; lastY is the previous move point
	 * and serves the per-event deltas.
	 */
	private float lastY, downY;
	private boolean dragging;
	private ValueAnimator animator;
	private OnStartListener onStartListener;
	private OnMoveListener onMoveListener;
	/**
	 * Posted 300 ms after each external move, so a pull whose moves stop arriving still ends in
	 * release().
	 */
	private final Runnable releaseRunnable = new Runnable() {
		@Override
		public void run() {
			release();
		}
	};

	public PullRefreshView(Context context) {
		this(context, null);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Default distances in px: at density 2 these are 120 to refresh and 300 to slide out.
		refreshDistance = (int) (60 * density);
		pullDownDistance = (int) (150 * density);
		header = new ProgressBar(context);
		header.setVisibility(GONE);
		addView(header, new LayoutParams((int) (30 * density), (int) (30 * density), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	/**
	 * Null until a second child exists; every caller treats null as nothing to move.
	 */
	private View content() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public void setOnMoveListener(OnMoveListener onMoveListener) {
		this.onMoveListener = onMoveListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setPullDownDistance(int pullDownDistance) {
		this.pullDownDistance = pullDownDistance;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private int offset() {
		View content = content();
		return content == null ? 0 : (int) content.getTranslationY();
	}

	private void moveTo(int y) {
		View content = content();
		if (content == null) {
			return;
		}
		content.setTranslationY(Math.max(0, y));
		// The header shows only while the content is pulled down and refreshing is allowed.
		header.setVisibility(refreshable && y > 0 ? VISIBLE : GONE);
		// Centres the header in the gap above the content: with y = 90 and a 30px header, the
		// translation is 30.
		header.setTranslationY(Math.max(0, y - header.getHeight()) / 2f);
		if (onMoveListener != null) {
			onMoveListener.onMove(Math.max(0, y));
		}
	}

	/**
	 * True if the view or any visible descendant can still scroll toward its top; in that case the
	 * pull is left to that scroller.
	 */
	private static boolean canScrollUp(View view) {
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture never starts as a drag.
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture only when the finger has gone down by more than touchSlop, no
			// refresh is running and nothing inside can scroll up. lastY restarts here so the
			// content doesn't jump by the slop.
			if (!refreshing && ev.getY() - downY > touchSlop && content() != null && !canScrollUp(content())) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// dy = lastY - y is negative when moving down: lastY 100 and y 120 give -20, which
			// moves the content 10px down.
			onPullTouchEvent(MotionEvent.ACTION_MOVE, (int) (lastY - ev.getY()));
			// Drops the timed release that onPullTouchEvent just posted, so a finger drag ends
			// only on ACTION_UP or ACTION_CANCEL.
			removeCallbacks(releaseRunnable);
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			onPullTouchEvent(MotionEvent.ACTION_UP, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 外部（如嵌套滚动）传入的下拉：dy为负表示向下拉；没有后续移动时自动松手
	 */
	public void onPullTouchEvent(int action, int dy) {
		// Every call restarts the wait for the timed release; during a refresh the pull is
		// ignored.
		removeCallbacks(releaseRunnable);
		if (refreshing) {
			return;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (animator != null) {
				// Stops a running spring-back so the pull continues from the current offset.
				animator.cancel();
			}
			// The cast truncates toward zero, so a 1px move (0.5 after friction) moves nothing.
			moveTo(offset() - (int) (dy * FRICTION));
			postDelayed(releaseRunnable, 300);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			release();
		}
	}

	private void release() {
		int y = offset();
		// Sliding out wins over refreshing but needs a move listener. At density 2, offset 350
		// slides out if there is a listener; 350 without one (when refreshable) or 200 refreshes;
		// 100 springs back.
		if (y >= pullDownDistance && onMoveListener != null) {
			animateToPositionForDown();
		} else if (refreshable && y >= refreshDistance) {
			refreshing = true;
			// The content stays parked at the refresh distance until finishRefresh.
			animateTo(refreshDistance, null);
			if (onStartListener != null) {
				onStartListener.onStartRefresh(this);
			}
		} else {
			animateTo(0, null);
		}
	}

	private void animateTo(int target, AnimatorListenerAdapter end) {
		if (animator != null) {
			// ValueAnimator.cancel() still runs end listeners, so cancelling a slide-out here
			// still calls onDown.
			animator.cancel();
		}
		// Animates from wherever the content is now, so an interrupted animation continues without
		// a jump.
		animator = ValueAnimator.ofInt(offset(), target);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		if (end != null) {
			animator.addListener(end);
		}
		animator.start();
	}

	private void finishRefresh() {
		// Has no effect unless a refresh is running, so repeated or stray calls change nothing.
		if (refreshing) {
			refreshing = false;
			animateTo(0, null);
			if (onMoveListener != null) {
				// Only the move listener hears that the refresh ended; OnStartListener gets no
				// matching call.
				onMoveListener.onRefreshFinish();
			}
		}
	}

	public void refreshSuccess() {
		finishRefresh();
	}

	public void refreshFailed() {
		finishRefresh();
	}

	/** 把内容放回原位并隐藏刷新头，不回调 */
	public void maskRefreshView() {
		// Jumps back with no animation and calls none of onMove, onDown or onRefreshFinish.
		if (animator != null) {
			animator.cancel();
		}
		View content = content();
		if (content != null) {
			content.setTranslationY(0);
		}
		header.setVisibility(GONE);
		refreshing = false;
	}

	/** 内容从底部滑上来 */
	public void animateToPositionForUp() {
		View content = content();
		if (content == null) {
			return;
		}
		content.setVisibility(VISIBLE);
		// Starts one full view height below, so the content rises into place from the bottom edge.
		content.setTranslationY(getHeight());
		animateTo(0, null);
	}

	/** 内容滑出屏幕底部，结束后回调onDown */
	public void animateToPositionForDown() {
		// Travels at least the view's height, so the content leaves the screen even when
		// pullDownDistance is smaller.
		animateTo(Math.max(getHeight(), pullDownDistance), new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onMoveListener != null) {
					onMoveListener.onDown();
				}
			}
		});
	}

	/**
	 * Searches depth-first with children in order; the first list or scroll view found wins, and
	 * that includes the view itself.
	 */
	private static View findScrollable(View view) {
		if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
				|| view instanceof NestedScrollView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void scrollContent(boolean top) {
		// Does nothing when there is no content or no scroller inside it.
		View v = content() == null ? null : findScrollable(content());
		if (v instanceof RecyclerView) {
			RecyclerView.Adapter adapter = ((RecyclerView) v).getAdapter();
			// With no adapter or no items, the target is position 0.
			int last = adapter == null ? 0 : Math.max(0, adapter.getItemCount() - 1);
			((RecyclerView) v).scrollToPosition(top ? 0 : last);
		} else if (v instanceof AbsListView) {
			// count - 1 is clamped to 0 for an empty list.
			int count = ((AbsListView) v).getCount();
			((AbsListView) v).setSelection(top ? 0 : Math.max(0, count - 1));
		} else if (v instanceof ScrollView) {
			((ScrollView) v).fullScroll(top ? FOCUS_UP : FOCUS_DOWN);
		} else if (v instanceof NestedScrollView) {
			((NestedScrollView) v).fullScroll(top ? FOCUS_UP : FOCUS_DOWN);
		}
	}

	/** 滚动到页面顶端 */
	public void goTop() {
		scrollContent(true);
	}

	/** 滚动到页面底部 */
	public void goDowm() {
		scrollContent(false);
	}

	public interface OnStartListener {
		void onStartRefresh(PullRefreshView view);
	}

	public interface OnMoveListener {
		/**
		 * Receives the clamped offset in px from every moveTo, including each animation frame.
		 */
		void onMove(int pullDistance);

		void onDown();

		void onRefreshFinish();
	}
}
