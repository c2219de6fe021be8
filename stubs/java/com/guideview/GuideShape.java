package com.guideview;

/** The guide builder's other name for the highlight's shape (see HighlightShape). */
public enum GuideShape {
	Rectangle, Circle, Oval, RoundRect
}
