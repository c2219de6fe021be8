package com.guideview.shape;

import android.view.View;

import com.guideview.MyHightLightView;

/** A guide hint layout (see MyHightLightView). */
public class MyCircleView extends MyHightLightView {
	public MyCircleView(View decoView) {
		super(decoView);
	}
}
