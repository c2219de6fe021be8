package com.guideview.style;

import android.view.View;
import android.view.ViewGroup;

import com.guideview.LayoutStyle;
import com.guideview.ViewInfo;

/** A guide decoration centred on the highlighted area, offset pixels lower. */
public class CenterStyle extends LayoutStyle {
	public CenterStyle(View decoView, int offset) {
		super(decoView, offset);
	}

	@Override
	protected int top(ViewInfo viewInfo, ViewGroup parent) {
		return Math.max(0, viewInfo.offsetY + (viewInfo.height - measuredHeight(parent)) / 2 + offset);
	}
}
