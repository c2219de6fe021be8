package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the map renderer's stand-in (see MapView): the map's state without drawing it. It keeps
 * the camera position and markers; a camera move tells the camera listener, as
 * the renderer does when the move ends. No one taps a map here: the marker and map click
 * listeners are kept but never called.
 */
public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10f, 0f, 0f);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;
	private OnMapClickListener mapClickListener;
	private int nextMarker = 1;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The camera moves at once; as the renderer does, the listener hears it at the next frame. */
	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		final CameraPosition moved = camera;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(moved);
					cameraListener.onCameraChangeFinish(moved);
				}
			}
		});
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** The move is made at once; the callback hears that it finished. */
	public void animateCamera(CameraUpdate update, long durationMillis, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("Marker" + nextMarker++, this, options);
		markers.add(marker);
		return marker;
	}

	/** Called by Marker.remove(). */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/**
	 * Every added marker, unlike the SDK, which gives only the markers on screen.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		// The options are ignored: nothing is drawn or kept, unlike the SDK, which draws the line.
		return new Polyline();
	}

	public Circle addCircle(CircleOptions options) {
		// Likewise, no circle is drawn.
		return new Circle();
	}

	public void clear() {
		// Only markers are cleared; the SDK's clear() also removes lines and circles, which aren't
		// kept here.
		markers.clear();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	private InfoWindowAdapter infoWindowAdapter;

	/** Called by Marker.showInfoWindow(): at its next frame the renderer asks the adapter for the window it shows. */
	public void renderInfoWindow(final Marker marker) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (infoWindowAdapter != null && marker.isInfoWindowShown()) {
					// The returned view is dropped, and getInfoContents is never asked, even when
					// this gives null, as the SDK would ask it.
					infoWindowAdapter.getInfoWindow(marker);
				}
			}
		});
	}

	/** The map is "loaded" right after it is set up: the listener hears it on the main thread. */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}


}
