/*
 * Clamps each call of scrollTo to myScrollHeight once that is zero or more; the default -1 leaves
 * y unchanged.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/** A NestedScrollView that scrolls no further than the height it is given (the header above a list). */
public class MyNestedScrollView extends NestedScrollView {
	private int myScrollHeight = -1;

	public MyNestedScrollView(Context context) {
		super(context);
	}

	public MyNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyScrollHeight(int height) {
		myScrollHeight = height;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Example: with height 300, scrollTo(0, 450) goes to 300 and scrollTo(0, 120) stays at
		// 120; x is never changed.
		super.scrollTo(x, myScrollHeight >= 0 ? Math.min(y, myScrollHeight) : y);
	}
}
