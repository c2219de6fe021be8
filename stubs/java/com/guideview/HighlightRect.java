package com.guideview;

/** A highlighted area given by its position in the window, size and corner radii. */
public class HighlightRect {
	public int x;
	public int y;
	public int width;
	public int height;
	public int rx;
	public int ry;
}
