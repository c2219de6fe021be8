package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.SearchServer;

import org.json.JSONObject;

/**
 * Stand-in for the location SDK's client (a device). The location is a setting of the run: the
 * system properties location.latitude and location.longitude; without them the client answers the
 * SDK's "location failed" error (12). When the address is asked for, it comes from the map
 * service's reverse geocoding (see com.amap.api.services.core.SearchServer). Answers arrive on the
 * main thread, once or, unless set to once, on each start.
 */
public class AMapLocationClient {
	public static final String LATITUDE = "location.latitude";
	public static final String LONGITUDE = "location.longitude";

	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	/**
	 * The context is ignored.
	 */
	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started = true;
		final String lat = System.getProperty(LATITUDE);
		final String lng = System.getProperty(LONGITUDE);
		final boolean needAddress = option.isNeedAddress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AMapLocation location = new AMapLocation("lbs");
				if (lat == null || lng == null) {
					location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
					location.setErrorInfo("no location set for this run");
				} else {
					location.setLatitude(Double.parseDouble(lat));
					location.setLongitude(Double.parseDouble(lng));
					// Fixed accuracy of 10 metres, whatever the source.
					location.setAccuracy(10f);
					location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
					if (needAddress) {
						address(location, lng + "," + lat);
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (started && listener != null) {
							listener.onLocationChanged(location);
						}
						// Without once-mode, started stays true, but no further fix comes until
						// startLocation is called again, unlike the SDK, which keeps reporting at
						// the option's interval.
						if (option.isOnceLocation()) {
							started = false;
						}
					}
				});
			}
		}, "location").start();
	}

	private static void address(AMapLocation location, String at) {
		try {
			JSONObject regeo = SearchServer.get("/v3/geocode/regeo", "location", at, "radius", "1000").getJSONObject("regeocode");
			JSONObject c = regeo.optJSONObject("addressComponent");
			location.setAddress(regeo.optString("formatted_address"));
			if (c != null) {
				location.setProvince(c.optString("province"));
				location.setCity(c.optString("city"));
				location.setCityCode(c.optString("citycode"));
				location.setDistrict(c.optString("district"));
				location.setAdCode(c.optString("adcode"));
			}
			if (regeo.optJSONArray("aois") != null && regeo.optJSONArray("aois").length() > 0) {
				location.setPoiName(regeo.optJSONArray("aois").optJSONObject(0).optString("name"));
			}
		} catch (AMapException | org.json.JSONException e) {
			// the location stands without its address
		}
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}
}
