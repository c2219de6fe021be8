package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;

/** Told when a value of the chart is selected, or the selection is cleared. */
public interface OnChartValueSelectedListener {
	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
