package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

/** Told when a slice, or the centre of the pie, is tapped. */
public interface OnChartTapUpListener {
	void onChartTapUp(Highlight h);

	void onChartCenterTapUp();
}
