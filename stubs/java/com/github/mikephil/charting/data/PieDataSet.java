package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** A pie chart's slices, their colours, the gap between them and how far a selected one moves out. */
public class PieDataSet {
	private final List<Entry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;
	private float selectionShift = 18f;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public void setSliceSpace(float degrees) {
		sliceSpace = degrees;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** The colour of the slice at the index, the colours repeating. */
	public int getColor(int index) {
		return colors.isEmpty() ? 0xff888888 : colors.get(index % colors.size());
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public float getSelectionShift() {
		return selectionShift;
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry e : entries) {
			sum += e.getVal();
		}
		return sum;
	}
}
