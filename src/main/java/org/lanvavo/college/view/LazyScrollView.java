/*
 * ScrollView that passes each scroll change to a listener, always as onScrollChanged then
 * onScroll. It then calls onTop at position 0 or below, or onBottom once the end of the content is
 * in view.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 回调滚动位置的ScrollView
 */
public class LazyScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, x, y, oldx, oldy);
			onScrollListener.onScroll();
			if (y <= 0) {
				onScrollListener.onTop();
			} else if (getChildCount() > 0 && getChildAt(0).getMeasuredHeight() <= y + getHeight()) {
				onScrollListener.onBottom();
			}
		}
	}

	public interface OnScrollListener {
		void onScrollChanged(LazyScrollView scrollView, int x, int y, int oldx, int oldy);

		void onBottom();

		void onTop();

		void onScroll();
	}
}
