package com.guideview;

import android.view.View;

/** A guide's hint layout given with the highlight it explains; shown below the highlight. */
public class MyHightLightView extends LayoutStyle {
	public MyHightLightView(View decoView) {
		super(decoView, 0);
	}
}
