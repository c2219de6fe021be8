package com.guideview;

/** The guide library's other name for the highlight's shape (see HighlightShape). */
public enum LightType {
	Rectangle, Circle, Oval, RoundRect
}
