/*
 * Adds nothing to XtomRefreshLoadmoreLayout; its three constructors pass creation from code, from
 * XML and from XML with a style straight through.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 列表页通用的下拉刷新、上拉加载布局（默认的刷新头和加载尾）
 */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public RefreshLoadmoreLayout(Context context) {
		super(context);
	}

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
