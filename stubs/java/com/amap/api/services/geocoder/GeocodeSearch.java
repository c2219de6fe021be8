package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.SearchServer;

import org.json.JSONObject;

/**
 * Replacement for the map service's geocoder: asks the search server (the backend stand-in, over
 * the places it holds) for the address at a point, and answers the listener on the main thread.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The query's coordinate type is never read here, so a GPS point is sent unchanged, whereas
	 * the SDK converts it first.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		SearchServer.async("/v3/geocode/regeo", new SearchServer.Callback() {
			@Override
			public void answer(JSONObject result, int code) {
				if (listener != null) {
					listener.onRegeocodeSearched(result == null ? null
							: new RegeocodeResult(query, RegeocodeAddress.fromJson(result.optJSONObject("regeocode"))), code);
				}
			}
		}, "location", SearchServer.location(query.getPoint()), "radius", String.valueOf((int) query.getRadius()));
	}
}
