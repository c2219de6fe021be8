package com.guideview.shape;

import android.view.View;

import com.guideview.MyHightLightView;

/** A guide hint layout (see MyHightLightView). */
public class MyRectangleView extends MyHightLightView {
	public MyRectangleView(View decoView) {
		super(decoView);
	}
}
