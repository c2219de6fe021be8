package com.zyp.cardview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/** Replacement for the YcCardView library's card: the support library's CardView. */
public class YcCardView extends CardView {
	public YcCardView(Context context) {
		super(context);
	}

	public YcCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
