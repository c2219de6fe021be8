package com.guideview.component;

import android.view.View;

import com.guideview.LayoutStyle;

/** A guide decoration shown below the highlighted area (see LayoutStyle). */
public class Component extends LayoutStyle {
	public Component(View decoView, int offset) {
		super(decoView, offset);
	}

	public Component(View decoView) {
		super(decoView, 0);
	}
}
