package com.guideview.style;

import android.view.View;

import com.guideview.LayoutStyle;

/** A guide decoration shown below the highlighted area (see LayoutStyle). */
public class BottomStyle extends LayoutStyle {
	public BottomStyle(View decoView, int offset) {
		super(decoView, offset);
	}

	public BottomStyle(View decoView) {
		super(decoView, 0);
	}
}
