package com.guideview.decoration;

import android.view.View;

import com.guideview.LayoutStyle;

/** A guide decoration shown below the highlighted area (see LayoutStyle). */
public class TipDecoration extends LayoutStyle {
	public TipDecoration(View decoView, int offset) {
		super(decoView, offset);
	}

	public TipDecoration(View decoView) {
		super(decoView, 0);
	}
}
