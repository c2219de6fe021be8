package com.github.mikephil.charting.listener;

/** Told when the chart's appearing animation and its spin animation end. */
public interface OnAnimationListener {
	void onAnimationEnd();

	void onSpinAnimationEnd();
}
