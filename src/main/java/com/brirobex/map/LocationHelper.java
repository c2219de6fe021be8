/*
 * Wraps one AMap client configured for a single high-accuracy fix with address, Wi-Fi scanning and
 * cache, and with mock locations refused. startLocation checks connectivity, starts the client and
 * posts a timeout task on a Handler tied to the constructing thread's looper. Whichever comes
 * first, onLocationChanged or the timeout, writes position JSON under "last_position" and
 * broadcasts the location action with a "success" flag. Both paths stop the client and clear the
 * locating flag, so a later startLocation can start again; getInstance keeps one shared instance.
 */
package com.brirobex.map;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brirobex.map.entity.Position;

import xtom.frame.BaseManager;
import xtom.frame.util.Prefs;

/**
 * A single-shot AMap location helper. Every outcome saves "last_position" in Prefs and sends the
 * "org.lanvavo.college.location" broadcast with a "success" flag.
 */
public class LocationHelper extends BaseManager implements AMapLocationListener{
    protected Application application;
    private AMapLocationClient locationClient = null;
    //定位参数
    private AMapLocationClientOption locationOption = null;
    /**
     * Guards startLocation so a second call while a fix is pending neither restarts the client nor
     * posts a second timeout.
     */
    private boolean locating;
    private Handler handler;
    private static LocationHelper instance;
    public LocationHelper(Application app) {
        this.application = app;
        locationClient = new AMapLocationClient(application);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息是否需要address字段
        locationOption.setNeedAddress(true);
        //设置定位监听
        locationClient.setLocationListener(this);

        //设置为单次定位。
        locationOption.setOnceLocation(true);
        //设置开启wifi主动扫描
        locationOption.setWifiActiveScan(true);

        //设置使用缓存定位
        locationOption.setLocationCacheEnable(true);

        //设置不允许模拟位置
        locationOption.setMockEnable(false);
        locationClient.setLocationOption(locationOption);

        handler = new Handler();
    }

    /**
     * Synchronized lazy creation; after the first call the app argument is ignored.
     */
    public static synchronized LocationHelper getInstance(Application app) {
        if(instance == null) {
            instance = new LocationHelper(app);
        }
        return instance;
    }

    public boolean isLocating() {
        return locating;
    }

    /**
     * Fires only if no callback arrived in time, because onLocationChanged removes it.
     */
    private Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            log_w("Location failed!!! ");// 定位失败
            stopLocation();
            // 定位失败时使用上次保存的经纬度，没有则置为0
            String latitude = Prefs.getString(application, "lastlat");
            // Falls back to the coordinates saved by the last successful fix; Position takes
            // longitude before latitude, as in onLocationChanged.
            String longtitude = Prefs.getString(application, "lastlng");

            // If either saved coordinate is missing, both are replaced by "0" rather than mixing a
            // real value with a missing one.
            if(isNull(latitude) || isNull(longtitude)) {
                String pos = new Position("0", "0", null, null, null, null, null, 0).toJson();
                Prefs.putString(application, "last_position", pos);
            } else {
                Position position = new Position(longtitude, latitude, null, null, null, null, null, 0);
                String pos = position.toJson();
                Prefs.putString(application, "last_position", pos);
            }

            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.location");
            intent.putExtra("success", false);
            application.sendBroadcast(intent);
        }
    };

    /**
     * 开启并刷新地图定位服务
     * @param millisecond	定位超时时间，0表示使用默认的20s
     */
    public void startLocation(int millisecond){
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (info != null && info.isAvailable()) {
            isConnected = true;
        }
        // Without an active network only the failure broadcast is sent; the client is not started,
        // no timeout is posted and Prefs are not touched.
        if (!isConnected) {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.location");
            intent.putExtra("success", false);
            application.sendBroadcast(intent);// 发送定位失败广播
        } else if (!locating) {
            locationClient.startLocation();
            locating = true;
            log_w("enableMyLocation ---");
            // 超时后检测是否定位超时，默认20s
            if (millisecond == 0) {
                handler.postDelayed(timeoutTask, 20000);
            } else {
                handler.postDelayed(timeoutTask, millisecond);
            }
        }
    }

    /**
     * 关闭地图定位服务
     */
    public void stopLocation(){
        if(locationClient!=null) {
            locationClient.stopLocation();
        }
        locating=false;
    }

    /**
     * 定位结果回调
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // An error code of 0 is the success case; anything else, or a null location, falls to the
        // failure branch.
        if (location !=null && location.getErrorCode()==0) {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            String desc = location.getAddress();
            String pos =new Position(geoLng.toString(), geoLat.toString(), location.getProvince(), location.getCity(), location.getCityCode(), location.getDistrict(), desc, location.getAccuracy(), location.getPoiName()).toJson();
            Prefs.putString(application, "last_position", pos);// json格式存放的位置
            // The fix time and the separate lat/lng strings are saved too; the timeout fallback
            // reads "lastlat" and "lastlng".
            Prefs.putLong(application, "last_position_time", System.currentTimeMillis());// 位置更新时间
            Prefs.putString(application, "lastlat", geoLat.toString());// 纬度
            Prefs.putString(application, "lastlng", geoLng.toString());// 经度
            Prefs.putString(application, "lastname", desc);// 地址

            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.location");
            intent.putExtra("success", true);
            application.sendBroadcast(intent);// 发送定位广播

            log_w(location.getPoiName() + "==" + location.getAccuracy() + "onLocationChanged geoLng = "
                    + geoLng.toString() + ",desc=" + desc);
        } else {
            // On failure an existing "last_position" is kept and a zero position is written only
            // when none is stored, whereas the timeout path always overwrites it.
            if(TextUtils.isEmpty(Prefs.getString(application, "last_position"))) {
                String lastPos = new Position("0", "0", null, null, null, null, null, 0).toJson();
                Prefs.putString(application, "last_position", lastPos);// json格式存放的位置
            }
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.location");
            intent.putExtra("success", false);
            application.sendBroadcast(intent);// 发送定位广播
        }
        // Removing the pending timeout stops a later failure broadcast from following this result.
        handler.removeCallbacks(timeoutTask);
        stopLocation();
    }


}
