package com.guideview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The decoration a guide shows beside a highlight (a hint picture or text). By default it is
 * placed below the highlighted area, offset pixels lower, centred across the screen.
 */
public class LayoutStyle {
	protected View decoView;
	protected int layoutRes;
	protected int offset;

	public LayoutStyle(View decoView, int offset) {
		this.decoView = decoView;
		this.offset = offset;
	}

	public LayoutStyle(View decoView) {
		this(decoView, 0);
	}

	public LayoutStyle(int layoutRes, int offset) {
		this.layoutRes = layoutRes;
		this.offset = offset;
	}

	/** Adds the decoration to the guide overlay next to the highlighted area. */
	public void showDecorationOnScreen(ViewInfo viewInfo, ViewGroup parent) {
		if (decoView == null) {
			decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		}
		if (decoView.getParent() instanceof ViewGroup) {
			((ViewGroup) decoView.getParent()).removeView(decoView);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL);
		lp.topMargin = top(viewInfo, parent);
		parent.addView(decoView, lp);
	}

	/** Where the decoration's top goes: below the highlight. */
	protected int top(ViewInfo viewInfo, ViewGroup parent) {
		return viewInfo.offsetY + viewInfo.height + offset;
	}

	/** The decoration's height before it is laid out. */
	protected int measuredHeight(ViewGroup parent) {
		decoView.measure(View.MeasureSpec.makeMeasureSpec(parent.getResources().getDisplayMetrics().widthPixels,
				View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return decoView.getMeasuredHeight();
	}
}
