package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.FlowLayout;

/**
 * Replacement for Flexbox's layout, for the row direction the code uses: children left to right,
 * wrapping into new rows when flexWrap is WRAP (the flow layout replacement does the laying out).
 */
public class FlexboxLayout extends FlowLayout {
	private int flexWrap = FlexWrap.NOWRAP;

	public FlexboxLayout(Context context) {
		super(context);
		setWrap(false);
	}

	public FlexboxLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWrap(false);
	}

	public void setFlexWrap(int flexWrap) {
		this.flexWrap = flexWrap;
		// WRAP_REVERSE wraps like WRAP here, while Flexbox stacks its wrapped lines in reverse
		// order.
		setWrap(flexWrap != FlexWrap.NOWRAP);
	}

	public int getFlexWrap() {
		return flexWrap;
	}
}
