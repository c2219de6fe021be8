package com.guideview;

import android.app.Activity;
import android.view.View;

/** The guide library's builder: the same guide as GuideViewHelper, set up through its own names. */
public class GuideBuilder {
	private final GuideViewHelper helper;
	private int offsetX;
	private int offsetY;

	public GuideBuilder(Activity activity) {
		helper = new GuideViewHelper(activity);
	}

	public GuideBuilder addHighLight(View view, LayoutStyle style) {
		helper.addView(view, style);
		return this;
	}

	public GuideBuilder addHighLight(HighlightRect rect, LayoutStyle style) {
		helper.addHighlightArea(rect, style);
		return this;
	}

	public GuideBuilder addHighlight(GuideRect rect, LayoutStyle style) {
		helper.addArea(rect, style);
		return this;
	}

	public GuideBuilder setShape(HighlightShape shape) {
		helper.type(shape);
		return this;
	}

	public GuideBuilder setShape(GuideShape shape) {
		helper.type(HighlightShape.valueOf(shape.name()));
		return this;
	}

	/** Moves every highlight right by x pixels. */
	public GuideBuilder setOffsetX(int x) {
		offsetX = x;
		return this;
	}

	/** Moves every highlight down by y pixels. */
	public GuideBuilder setOffsetY(int y) {
		offsetY = y;
		return this;
	}

	/** Keeps the defaults: rectangle, no padding, closed by a tap. */
	public GuideBuilder applyDefaults() {
		return this;
	}

	public GuideViewHelper build() {
		return helper.offset(offsetX, offsetY);
	}
}
