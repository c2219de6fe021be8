package com.guideview;

/** The shape cut out of the guide's dimmed overlay around a highlight. */
public enum HighlightShape {
	Rectangle, Circle, Oval, RoundRect
}
