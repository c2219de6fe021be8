/*
 * A ViewPager whose touch interception survives the IllegalArgumentException it can throw during
 * multi-finger gestures on a zoomed image.
 */
package com.brirobex.photopicker.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放大图片的 ViewPager: 图片缩放中的多指手势会让 ViewPager 抛出 IllegalArgumentException, 这里吞掉它。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Declining to intercept leaves the event to the child view instead of ending the
			// gesture with a crash.
			return false;
		}
	}
}
