package com.guideview;

/** One highlighted area of a guide, in the guide overlay's coordinates, with its corner radii. */
public class ViewInfo {
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public int radiusX;
	public int radiusY;
}
