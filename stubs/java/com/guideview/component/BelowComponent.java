package com.guideview.component;

import android.view.View;

import com.guideview.LayoutStyle;

/** A guide decoration shown below the highlighted area (see LayoutStyle). */
public class BelowComponent extends LayoutStyle {
	public BelowComponent(View decoView, int offset) {
		super(decoView, offset);
	}

	public BelowComponent(View decoView) {
		super(decoView, 0);
	}
}
