package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the map SDK's MapView (a native OpenGL renderer, which can't run here): a plain grey
 * area whose AMap keeps the map's state (camera, markers) without drawing it.
 */
public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(226, 226, 226));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(226, 226, 226));
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * The lifecycle calls do nothing here; the SDK's MapView needs them to create, run and free
	 * its renderer.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
