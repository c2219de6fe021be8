package com.guideview.component;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.LayoutStyle;
import com.guideview.ViewInfo;

/** A guide decoration shown above the highlighted area, offset pixels higher. */
public class AboveComponent extends LayoutStyle {
	public AboveComponent(View decoView, int offset) {
		super(decoView, offset);
	}

	@Override
	protected int top(ViewInfo viewInfo, ViewGroup parent) {
		return Math.max(0, viewInfo.offsetY - offset - measuredHeight(parent));
	}
}
