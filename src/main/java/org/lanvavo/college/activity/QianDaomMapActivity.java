package org.lanvavo.college.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

import org.lanvavo.college.R;
import org.lanvavo.college.rongIM.RongCloudEvent;

/**
 * Finds the user's place for the chat ("getloc"): locates once, hands the place as a location
 * message to the callback RongCloudEvent kept for the chat that asked, and closes.
 */
public class QianDaomMapActivity extends Activity implements AMapLocationListener {
	private AMapLocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.locating);
		text.setPadding(40, 40, 40, 40);
		setContentView(text);
		locationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setOnceLocation(true);
		option.setNeedAddress(true);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		RongIM.LocationProvider.LocationCallback callback = RongCloudEvent.getInstance().getLastLocationCallback();
		if (callback != null) {
			if (location != null && location.getErrorCode() == 0) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				Uri map = Uri.parse("http://restapi.amap.com/v3/staticmap?zoom=13&size=250*150&markers=-1,http://static.example/images/pin.png,0:"
						+ lng + "," + lat + "&key=YOUR_AMAP_KEY");
				callback.onSuccess(LocationMessage.obtain(lat, lng, location.getAddress(), map));
			} else {
				callback.onFailure("定位失败");
			}
			RongCloudEvent.getInstance().setLastLocationCallback(null);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		locationClient.onDestroy();
		super.onDestroy();
	}
}
