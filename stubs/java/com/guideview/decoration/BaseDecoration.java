package com.guideview.decoration;

import android.view.View;

import com.guideview.LayoutStyle;

/** A guide decoration shown below the highlighted area (see LayoutStyle). */
public class BaseDecoration extends LayoutStyle {
	public BaseDecoration(View decoView, int offset) {
		super(decoView, offset);
	}

	public BaseDecoration(View decoView) {
		super(decoView, 0);
	}
}
