/*
 * Shows the attendance locations handed in by the caller on an AMap map and lets the user punch in
 * when close enough to one of them. onCreate registers a receiver, reads the current WiFi and asks
 * for location permission. That triggers an app-level location fix, whose broadcast leads through
 * initmap and initLocation to centering the map on the user, reverse geocoding the address,
 * parsing the location JSON into poitems and filling the list. select_position, curLatlng and the
 * WiFi fields are shared by the list clicks, the marker info window that decides whether punching
 * is allowed, and doAttendancePunch, whose request id 398 is answered in callBackForServerData.
 */
package org.lanvavo.college.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Position;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * Listens to its own clicks and receives the asynchronous reverse geocoding results started by
 * getAddress.
 */
public class AttendancePreviewLocationActivity extends BaseActivity implements View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener {
    /**
     * lat and lng come from the launching intent as strings; a null value or "0" counts as absent,
     * and initLocation then falls back to the stored position.
     */
    private String lat, lng, locationinfos;
    private AMap aMap;
    /**
     * Zoom applied once with each initial camera move; later moves change only the centre and keep
     * the user's zoom.
     */
    public static final float ZOOM_LEVEL = 16;
    /**
     * Index into poitems shared by the list highlight, the map animation, the info window scope
     * check, the WiFi screen and the punch request; it starts at 0, which after sorting is the
     * first entry.
     */
    private int select_position = 0;
    /**
     * Duration in milliseconds for every animateCamera call in this class.
     */
    private int mAnimationDuration = 250;
    private View locationLayout;
    private ImageButton back;
    private RegeocodeQuery query;
    private ListView listview;
    private GeocodeSearch geocoderSearch;
    private ProgressBar progressbar;
    private AttendancePreviewLocationAdapter adapter;
    /**
     * Filled by getCurWifiInfo; wifiCode is the connected access point's BSSID in upper case, or
     * "" when WiFi is off.
     */
    private String wifiName, wifiCode;
    private String taskid;
    private Button right;
    private TextView locationView, connectWiFiTextView, wifiErrorTextView;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private ImageView map_pos_img, pos_img;
    private MapView mapView;
    /**
     * Stays null until initLocation parses a coordinate, so distance and scope checks are skipped
     * until then.
     */
    private LatLng curLatlng;
    /**
     * myMarker is the user's own marker and comMarker the selected attendance location's marker;
     * SetMarkerClickEvent assigns them by the icon resource.
     */
    private Marker myMarker, comMarker;
    private TextView title;
    private AlertDialog dlg;
    /**
     * Only one scope circle is kept; drawCirecelArea removes this one before adding the next.
     */
    private Circle addCircle;
    private String address;
    private Position position;
    /**
     * Set by resetCitycode to the stored city code, or "" when there is none, so it is never null
     * after that call.
     */
    private String citycode = null;
    /**
     * Parsed attendance locations, sorted by distance; the adapter is given this same list.
     */
    private List<Location> poitems = new ArrayList<Location>();
    private LinearLayout punchLayout;
    /**
     * Ensures the camera jumps to the first location only after the first data load, not after
     * later location refreshes.
     */
    private boolean firstdone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views it contains can be looked up
        // from there on.
        setContentView(R.layout.activity_location_attendance_preview);
        super.onCreate(savedInstanceState);
        // mapView is only assigned in findView, so that lookup must have happened before this call
        // forwards the lifecycle to the map.
        mapView.onCreate(savedInstanceState);
        // Both actions go to one receiver, but handleEvent reacts only to the location broadcast.
        mFilter = new IntentFilter("org.lanvavo.college.location");
        mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        registerReceiver(mReceiver, mFilter);
        // WiFi is read before any location arrives so the info window's scope check has a value to
        // compare.
        getCurWifiInfo();
        get_loc_M();
    }

    /**
     * Fills poitems from a JSON object whose "locations" key holds an array, tagging each entry
     * with its distance from curLatlng. A null or empty result string changes nothing, and an
     * empty array keeps the previous list, because clearing happens only when the array has items.
     */
    private void parseLocationStr(List<Location> poitems, String result) {
        if (!isNull(result)) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("locations")) {
                    JSONArray jsonArray = new JSONArray(json.getString("locations"));
                    if (jsonArray.length() > 0) {
                        poitems.clear();
                    }
                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                        try {
                            Location item = new Location(jsonArray.getJSONObject(i));
                            float distance = 0;
                            String juliString = "";
                            boolean isin = false;
                            // Without a current position every entry keeps an empty distance and
                            // is treated as out of scope.
                            if (curLatlng != null) {
                                LatLng latLng = new LatLng(Double.parseDouble(item.getLatitude()),
                                        Double.parseDouble(item.getLongitude()));
                                // Straight-line distance in metres between the user and this
                                // location.
                                distance = AMapUtils.calculateLineDistance(curLatlng, latLng);
                                // Converts metres to kilometres with two decimals: 1234 m gives
                                // 1234/1000*100 = 123.4, which rounds to 123 and divides back to
                                // 1.23, stored as "1.23".
                                juliString = String.valueOf((float) Math.round(distance / 1000
                                        * 100)
                                        / 100);
                                try {
                                    // Scope is in units of 100 m, so a scope of "5" means within
                                    // 500 m; a scope that does not parse leaves isin false.
                                    isin = distance <= Float.parseFloat(item.getScope()) * 100;
                                } catch (NumberFormatException e) {
                                }
                            }
                            item.setDistance(juliString);
                            item.setInScope(isin);
                            poitems.add(item);
                        } catch (RequestException e) {
                            e.printStackTrace();
                        }
                    }
                    // Orders entries by their distance strings with String.compareTo; when every
                    // distance is "" the stable sort keeps the server's order.
                    if (poitems != null && poitems.size() > 1) {
                        Collections.sort(poitems, new Comparator<Location>() {
                            @Override
                            public int compare(Location lhs, Location rhs) {
                                return lhs.getDistance().compareTo(rhs.getDistance());
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        // Request code 100 is the one used by get_loc_M; any other code goes to the base class.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    get_loc();
                } else {
                    ToastUtils.showToastRes(mappContext, R.string.disable_location);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Starts locating at once if fine location permission is already granted, otherwise asks for
     * it and continues in onRequestPermissionsResult.
     */
    private void get_loc_M() {
        boolean permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (permission) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    100);
        } else {
            get_loc();
        }
    }

    /**
     * Requests a location fix, whose result comes back through the "org.lanvavo.college.location"
     * broadcast; the list stays hidden behind the progress bar until setDataLocation swaps them
     * back.
     */
    private void get_loc() {
        getApplicationContext().nowgetlocation();
        progressbar.setVisibility(View.VISIBLE);
        locationLayout.setVisibility(View.INVISIBLE);
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.location".equals(action)) {
            // The broadcast's "success" extra defaults to false, so a broadcast without it is
            // reported as a location failure.
            if (intent.getBooleanExtra("success", false)) {
                initmap();
            } else {
                ToastUtils.showToastRes(mappContext, R.string.disable_location);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here so it cannot deliver events to a
        // destroyed activity.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        progressbar = null;
        super.onDestroy();
        // The map view is destroyed after the base class, matching the lifecycle forwarding done
        // in onResume and onPause.
        mapView.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mapView = (MapView) findViewById(R.id.a_mapview);
        listview = (ListView) findViewById(R.id.listview);
        locationView = (TextView) findViewById(R.id.current_location);
        progressbar = (ProgressBar) findViewById(R.id.progress);
        map_pos_img = (ImageView) findViewById(R.id.map_pos_img);
        pos_img = (ImageView) findViewById(R.id.pos_img);
        punchLayout = (LinearLayout) findViewById(R.id.punch_layout);
        connectWiFiTextView = (TextView) findViewById(R.id.connect_wifi);
        wifiErrorTextView = (TextView) findViewById(R.id.wifi_error);
        locationLayout = findViewById(R.id.location_pre_layout);

    }

    @Override
    protected void getExras() {
        // locationinfos is the JSON string that parseLocationStr reads and that is passed on to
        // the WiFi screen.
        lat = mIntent.getStringExtra("lat");
        lng = mIntent.getStringExtra("lng");
        taskid = getIntent().getStringExtra("id");
        locationinfos = mIntent.getStringExtra("locationinfos");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.attendance_location_preview);
        back.setOnClickListener(this);
        right.setText("确定");
        // The title's right button gets a label but stays invisible on this screen.
        right.setVisibility(View.INVISIBLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long rowId) {
                select_position = pos;
                adapter.resetitemsimg(select_position);
                mapanimation(select_position);
            }
        });

        // The locate button triggers a new fix; its broadcast again runs initLocation, which
        // reparses the locations against the new position.
        pos_img.setOnClickListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        // The live clock is shown inside the punch button, which starts disabled and is only
        // enabled by the info window's scope check.
        MyDigitalClock dq = new MyDigitalClock(this);
        dq.setTextSize(17);
        dq.setTextColor(getResources().getColor(R.color.white));
        punchLayout.addView(dq, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        punchLayout.setOnClickListener(this);
        punchLayout.setEnabled(false);
        connectWiFiTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.pos_img:
                // The city code is refreshed from the stored position before a new location is
                // requested.
                resetCitycode();
                getApplicationContext().nowgetlocation();
                break;
            case R.id.punch_layout:
                doAttendancePunch();
                break;
            case R.id.connect_wifi:
                // Starts empty so the WiFi screen still opens when the selection is outside the
                // list; the list must hold Parcelable entries to go into the intent.
                ArrayList<Wifi> wifiList = new ArrayList<Wifi>();
                if (poitems != null && select_position < poitems.size() && select_position >= 0) {
                    wifiList = poitems.get(select_position).getWifi();
                }
                Intent intent = new Intent(mContext, AttendancePreviewWiFiActivity.class);
                intent.putExtra("locationinfos", locationinfos);
                intent.putParcelableArrayListExtra("wifiarray", wifiList);
                startActivity(intent);
                break;
        }
    }

    /**
     * Pans back to the user's position; any failure, for example a map not yet created, is
     * ignored.
     */
    private void movetopos() {
        try {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(curLatlng), mAnimationDuration,
                    null);
        } catch (Exception e) {
        }
    }

    /**
     * The map object is fetched and configured only once; every later location broadcast just
     * refreshes the location data.
     */
    private void initmap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        initLocation();
    }

    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(true);
    }

    private void initLocation() {
        position = getPosition();
        // Intent coordinates win only when both are present and non-zero; otherwise the stored
        // position is used.
        boolean hasLat = !isNull(lat) && !"0".equals(lat);
        boolean hasLng = !isNull(lng) && !"0".equals(lng);
        try {
            if (hasLat && hasLng) {
                curLatlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            } else {
                curLatlng = new LatLng(Double.parseDouble(position.getLat()),
                        Double.parseDouble(position.getLng()));
            }
            // If either coordinate fails to parse, the camera, address lookup and marker are
            // skipped, but the locations are still parsed and shown.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, ZOOM_LEVEL));
            getAddress(new LatLonPoint(curLatlng.latitude, curLatlng.longitude));
            // Removes the previous user marker so each refresh leaves exactly one.
            if (myMarker != null) {
                myMarker.remove();
            }
            AddMapMarker(curLatlng, R.drawable.attendance_mark_mini);
        } catch (NumberFormatException e) {
        }
        // Parsing runs after curLatlng is set so distances and scope flags use the newest
        // position.
        parseLocationStr(poitems, locationinfos);
        setDataLocation();
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // Replacing the stored query lets onRegeocodeSearched ignore results belonging to an older
        // request.
        query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng点，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系

        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Draws the scope area of a location as a circle whose radius is in metres; the fill and
     * stroke share an alpha of 26 out of 255, about 10 percent opacity.
     */
    private void drawCirecelArea(LatLng latlng, Double radius) {
        if (addCircle != null) {
            addCircle.remove();
        }
        addCircle = aMap.addCircle(new CircleOptions().center(latlng).radius(radius)
                .fillColor(Color.argb(26, 45, 196, 185)).strokeColor(Color.argb(26, 45, 196, 185))
                .strokeWidth(0));
    }

    /**
     * Adds a marker with the given icon, anchored slightly right of centre and near the bottom of
     * the image, then lets SetMarkerClickEvent classify it by that icon.
     */
    private void AddMapMarker(LatLng latlng, int imgres) {
        MarkerOptions mark = new MarkerOptions();
        mark.anchor(0.6f, 0.84f);
        mark.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                mContext.getResources(), imgres)));
        mark.position(latlng);
        Marker marker = aMap.addMarker(mark);
        SetMarkerClickEvent(imgres, marker);
    }

    private void SetMarkerClickEvent(final int imgres, Marker marker) {
        // The map holds a single click listener and info window adapter, so each call replaces the
        // ones set by earlier markers.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return false;
            }
        });
        marker.setClickable(true);
        // The icon resource stored on the marker is how the info window adapter later recognises
        // the user's marker.
        marker.setObject(imgres);
        if (R.drawable.attendance_mark_mini == imgres) {
            myMarker = marker;
        } else {
            comMarker = marker;
        }
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                ImageView iv = null;
                // Only the user's marker, and only with a valid selection, gets a custom window;
                // this is where the punch button is enabled or disabled from the scope check of
                // the selected location.
                if (R.drawable.attendance_mark_mini == (Integer) marker.getObject()
                        && select_position < poitems.size()) {
                    Location po = poitems.get(select_position);
                    boolean isvalid = isInAttendanceScope(po, curLatlng, wifiCode);
                    punchLayout.setEnabled(isvalid);
                    iv = new ImageView(mContext);
                    iv.setImageResource(isvalid ? R.drawable.attendance_scrop_mark_in
                            : R.drawable.attendance_scrop_mark_not);
                    iv.setBackground(getResources().getDrawable(R.drawable.transparent));
                }
                return iv;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Hiding and re-showing the user's marker window forces getInfoWindow to run again, so the
        // punch state is recalculated each time a marker is added.
        if (myMarker != null) {
            myMarker.hideInfoWindow();
            myMarker.showInfoWindow();
        }
    }

    /**
     * Returns true when curLatlng lies within the location's scope in units of 100 m; scope "3"
     * allows 300 m. A scope that is not an integer, such as "1.5", makes the parse throw and the
     * result false.
     */
    private boolean isInAttendanceScope(Location pt, LatLng curLatlng, String mac) {
        getCurWifiInfo();
        boolean isValida = false;
        if (curLatlng != null) {
            float distance = AMapUtils.calculateLineDistance(curLatlng, new LatLng(Double
                    .parseDouble(pt.getLatitude()), Double.parseDouble(pt.getLongitude())));
            try {
                // The returned value depends on distance only; isTheSameWiFi is called for its
                // effect on which punch or WiFi views are shown.
                if (distance <= (Integer.parseInt(pt.getScope()) * 100)) {
                    isValida = true;
                    // 判断是否同一 WiFi
                    isTheSameWiFi(pt, mac);
                }
            } catch (Exception e) {
            }
        }
        return isValida;
    }

    /**
     * Matches the given BSSID case-insensitively against the location's configured access points;
     * a location with no WiFi configured always matches.
     */
    private boolean isTheSameWiFi(Location pt, String mac) {
        boolean isResult = false;
        ArrayList<Wifi> wifi = pt.getWifi();
        if (wifi.size() > 0) {
            for (Wifi item : wifi) {
                if (item.mac.equalsIgnoreCase(mac)) {
                    isResult = true;
                    break;
                }
            }
        } else {
            isResult = true;// wifi未配置
        }

        // On a match the punch button shows; otherwise it is hidden and the prompt to connect to
        // the right WiFi is shown instead.
        if (isResult) {
            punchLayout.setVisibility(View.VISIBLE);
            connectWiFiTextView.setVisibility(View.GONE);
            wifiErrorTextView.setVisibility(View.GONE);
        } else {
            punchLayout.setVisibility(View.GONE);
            connectWiFiTextView.setVisibility(View.VISIBLE);
            wifiErrorTextView.setVisibility(View.VISIBLE);
        }
        return isResult;
    }

    /**
     * Pans to the selected location, redraws its scope circle and replaces the company marker; any
     * parse or map error stops the rest quietly.
     */
    private void mapanimation(int select_position2) {
        if (select_position2 < poitems.size()) {
            try {
                LatLng latlng = new LatLng(Double.parseDouble(poitems.get(select_position2)
                        .getLatitude()), Double.parseDouble(poitems.get(select_position2)
                        .getLongitude()));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), mAnimationDuration,
                        null);// 地图动画
                drawCirecelArea(latlng,
                        Double.parseDouble(poitems.get(select_position2).getScope()) * 100);
                if (comMarker != null) {
                    comMarker.remove();
                }
                AddMapMarker(latlng, R.drawable.attendance_make_company);
            } catch (Exception e) {
            }
        }
    }

    private void resetCitycode() {
        Position pp = getPosition();
        if (pp != null) {
            citycode = pp.getCityCode();
            if (citycode == null) {
                citycode = "";
            }
        } else {
            citycode = "";
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult resp) {
        switch (req.getId()) {

        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult resp) {
        switch (req.getId()) {

        }
    }

    /**
     * Sends the group sign action through LocalBroadcastManager, so only receivers inside this app
     * process get it.
     */
    private void sendnewwork_broadcast() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.group.sign");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Swaps the progress bar back for the list and shows poitems. The first call creates the
     * adapter and the later calls refresh it and scroll to the selection.
     */
    public void setDataLocation() {
        progressbar.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
        isShowQdBtn();
        if (adapter == null) {
            // The footer is added before setAdapter, which older ListView versions require.
            addFootView();
            adapter = new AttendancePreviewLocationAdapter(this, poitems, listview);
            listview.setAdapter(adapter);
        } else {
            adapter.setselectpos(select_position);
            adapter.setListData(poitems);
            adapter.notifyDataSetChanged();
            listview.setSelection(select_position);
        }
        if (!firstdone) {
            firstdone = true;
            // With an empty list, get(0) throws and the catch leaves the map on the user's
            // position.
            try {
                LatLng latlng = new LatLng(Double.parseDouble(poitems.get(0).getLatitude()),
                        Double.parseDouble(poitems.get(0).getLongitude()));
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), mAnimationDuration,
                        null);// 地图动画
                drawCirecelArea(latlng, Double.parseDouble(poitems.get(0).getScope()) * 100);
                if (comMarker != null) {
                    comMarker.remove();
                }
                AddMapMarker(latlng, R.drawable.attendance_make_company);
            } catch (Exception e) {
            }
        }
    }

    private void isShowQdBtn() {
        map_pos_img.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a message dialog that runnable4 dismisses two seconds later, posted through the title
     * view's handler.
     */
    private void failed_dialog(String str) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView dialogTitle = (TextView) window.findViewById(R.id.title);
        dialogTitle.setText(str);
        // The activity stays open after the failure dialog closes.
        title.postDelayed(runnable4, 2 * 1000);
    }

    /**
     * Same as failed_dialog but with the success layout, and runnable2 also finishes the activity
     * after the two seconds.
     */
    private void success_dialog(String str) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_punch_success);
        TextView dialogTitle = (TextView) window.findViewById(R.id.title);
        dialogTitle.setText(str);
        title.postDelayed(runnable2, 2 * 1000);
    }

    /**
     * Closes any open dialog, returns RESULT_OK with the launching intent to the caller and
     * finishes; also used after a successful punch.
     */
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
            setResult(RESULT_OK, mIntent);
            finish();
        }
    };
    private Runnable runnable4 = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        log_w("onRegeocodeSearched  rCode=" + rCode);
        // 1000 is the AMap search success code; other codes leave the address text unchanged.
        if (rCode == 1000) {
            // Only the answer to the latest query is shown, so a late reply to an older request
            // cannot overwrite a newer address.
            if (result != null && result.getRegeocodeQuery().equals(query)) {
                address = result.getRegeocodeAddress().getFormatAddress();
                locationView.setText(address);
            }
        }
    }

    private void addFootView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emptyfootview, null);
        // The footer is passed as not selectable so tapping it never fires the item click
        // listener.
        listview.addFooterView(view, null, false);
    }

    @SuppressLint("WifiManagerLeak")
    public void getCurWifiInfo() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            WifiInfo info = wm.getConnectionInfo();
            // Both values become "" when missing, so the BSSID comparison in isTheSameWiFi never
            // receives null.
            wifiName = isNull(info.getSSID()) ? "" : info.getSSID();
            String macString = info.getBSSID();
            wifiCode = isNull(macString) ? "" : macString.toUpperCase();
        } else {
            wifiName = "";
            wifiCode = "";
        }
    }

    /**
     * Builds and sends the punch request for the selected location. The button is only enabled by
     * the info window after a successful scope check with a valid selection, so select_position is
     * expected to be within poitems here.
     */
    private void doAttendancePunch() {
        Location poi = poitems.get(select_position);
        String url = addWebSignService("settings/schedule/punch");
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, "settings/schedule/punch");
        params.put("user_id", getLoginUser().getId());
        params.put("httptype", "attendance");
        params.put("device_id", DeviceUtils.getDeviceId(mContext));
        params.put("caption", poi.getCaption());
        params.put("latitude", poi.getLatitude());
        params.put("longitude", poi.getLongitude());
        params.put("task_id", taskid);
        // Locations without configured WiFi are punched with empty mac and ssid; otherwise the
        // current access point is sent.
        if (poi.getWifi().isEmpty()) {
            params.put("mac", "");
            params.put("ssid", "");
        } else {
            params.put("mac", wifiCode);
            params.put("ssid", wifiName);
        }
        // Request id 398 is the one callBackForServerData looks for to handle the punch response.
        HttpRequest req = new HttpRequest(398, url, params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(req);
    }

    /**
     * Returns -1 when the json is null or the key is missing, null or not an integer, so a reply
     * without an errcode counts as a failure.
     */
    public int getJsonInt(JSONObject json, String key) {
        int retVal = -1;
        if (json != null && !json.isNull(key)) {
            try {
                retVal = json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    public String getnowtimestr() {
        Date now = new Date();
        // Uses the 24-hour pattern, so half past two in the afternoon reads "14:30:00".
        return new SimpleDateFormat("HH:mm:ss").format(now);
    }

    @Override
    public void callBackForServerData(HttpRequest req, String result) {
        switch (req.getId()) {
            case 398:
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    int errcode = getJsonInt(json, "errcode");
                    // An errcode of 0 is success: the time is shown, the attendanceDone preference
                    // is set and after two seconds runnable2 returns RESULT_OK and closes the
                    // screen.
                    if (errcode == 0) {
                        Toast toast = Toast.makeText(
                                mContext,
                                getResources().getString(
                                        R.string.attendance_punch_success)
                                        + "\n" + getnowtimestr(),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Prefs.putBoolean(mContext, "attendanceDone", true);
                        title.postDelayed(runnable2, 2 * 1000);
                    } else {
                        ToastUtils
                                .showLongToast(this, getResources().getString(R.string.attendance_punch_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * One attendance location parsed from the server JSON, plus the distance and scope flag that
     * parseLocationStr adds.
     */
    class Location extends BaseManager {
        String caption;
        String latitude;
        String longitude;
        String scope;
        /**
         * Distance in kilometres as text with up to two decimals, or "" when no position was
         * known.
         */
        String distance;
        boolean isInScope;
        ArrayList<Wifi> wifi;

        public Location(JSONObject json) throws RequestException {
            // The WiFi list is created first, so getWifi never returns null even when parsing
            // fails.
            wifi = new ArrayList<Wifi>();
            try {
                caption = get(json, "caption");
                latitude = get(json, "latitude");
                longitude = get(json, "longitude");
                scope = get(json, "scope");
                // The "wifi" value is read only when it is a JSON array; any other type leaves the
                // list empty, which isTheSameWiFi treats as no WiFi requirement.
                if (json.has("wifi")) {
                    Object object = json.get("wifi");
                    if (object instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) object;

                        for (int i = 0, l = jsonArray.length(); i < l; i++) {
                            JSONObject object2 = jsonArray.getJSONObject(i);
                            wifi.add(new Wifi(object2));
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getCaption() {
            return caption;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getScope() {
            return scope;
        }

        public boolean isInScope() {
            return isInScope;
        }

        public void setInScope(boolean isInScop) {
            this.isInScope = isInScop;
        }

        public ArrayList<Wifi> getWifi() {
            return wifi;
        }

    }

}
