package com.guideview;

/** A highlighted area given by its edges in the window. */
public class GuideRect {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
