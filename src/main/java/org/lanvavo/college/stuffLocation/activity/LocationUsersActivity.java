/*
 * Shows where a group's members are as avatar markers on an AMap map. On create it asks for
 * fine-location permission and takes a single location fix, sets up the map, and sends request 465
 * with user_id and group_id; the base class then routes that request's reply into
 * callBackForServerData. A non-empty list is stored in markerList, and an AsyncTask's
 * onPostExecute clears the map, adds one marker per entry and fits the camera around them, after
 * which the location fix no longer moves the camera. Avatars not yet in the disk cache are drawn
 * as colored ovals first and redrawn when ImageLoader finishes. Tapping a marker switches it
 * between a plain icon and a selected, expanded icon, with at most one marker selected at a time.
 */
package org.lanvavo.college.stuffLocation.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.StuffLocation;
import org.lanvavo.college.network.BaseResult_New;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.BitmapUtil;
import xtom.frame.util.ToastUtils;

/*
 * 地图位置列表界面--显示群成员的位置
 * */

public class LocationUsersActivity extends BaseActivity implements AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    public static final float ZOOM_LEVEL = 15f;

    private int zoomLevelPx, text_max_width, tpading, polyline_width, map_pading;

    private String user_id, group_id;      //当前是哪一个用户 或哪个群组的

    private ImageButton back;
    private TextView title;
    private MapView mapView;
    private View emptyview;
    private AMap aMap;

    private ArrayList<StuffLocation> markerList;
    private boolean bshowme;

    private double first_lat, first_lng;

    private DisplayImageOptions options;
    private DiskCache diskCache;

    /**
     * Grayscale filter built in onCreate. It is applied to avatar images of entries whose isonline
     * is 0 and cleared with null for online entries.
     */
    private ColorMatrixColorFilter grayColorFilter;

    private HashMap<String, String> loadimgs;       //需要加载非缓存的头像, 按头像地址分类, 值为marker id, 以&&分隔
    /**
     * Entries are removed in onLoadingComplete once redrawn, so a later completion for the same
     * URL does not redraw that marker again.
     */
    private HashSet<Marker> loadimgs_markers;       //收集需要重新加载图片的 marker

    /**
     * Null when nothing is selected. onMarkerClick compares marker ids rather than Marker objects,
     * and renderMarker reads this to draw a late-loaded avatar in the selected layout.
     */
    private String sel_marker_id = null;          //记录当前选择的Marker
    private Marker last_sel_marker;     //记录最后一次选中的MArker，找到它，重置其图片
    private int last_sel_userindex = -1;

    /**
     * Set to true only in moveCamera, and only when markerList is non-empty.
     */
    private boolean aMap_moved = false;             //地图是否已移到所有点的范围, 移过后定位结果不再移动地图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. mapView, user_id and group_id are read below
        // but are only assigned in findView and getExras, so those hooks must have run by the time
        // super.onCreate returns.
        setContentView(R.layout.stufflocation_activity_usermap);
        super.onCreate(savedInstanceState);

        get_loc_M();        //请求权限，并启动定位
        initsome();
        mapView.onCreate(savedInstanceState);//此方法必须重写
        initmap();

        // Saturation 0 collapses every color to its luminance, which gives the gray look used for
        // offline members.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        grayColorFilter = new ColorMatrixColorFilter(colorMatrix);

        //正式请求
        getGroupTraceList();
    }

    /**
     * Converts dp sizes to pixels with rounding: at density 2.0, 110 dp becomes (int)(220 + 0.5) =
     * 220 px for map_pading. It also enables disk caching for avatar loads and keeps the loader's
     * disk cache, which renderView checks to decide whether to draw an avatar at once or defer it.
     * It must therefore run before any marker is rendered.
     */
    private void initsome() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tpading = (int) (28 * dm.density + 0.5f);
        text_max_width = (int) (212 * dm.density + 0.5f);
        polyline_width = (int) (3 * dm.density + 0.5f);
        map_pading = (int) (110 * dm.density + 0.5f);            //地图四周留白的距离
        zoomLevelPx = (int) (15 * dm.density + 0.5f);


        options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        diskCache = ImageLoader.getInstance().getDiskCache();

    }

    //定位需要的数据
    private void getLocation() {
        // Builds a one-shot, high-accuracy client with address lookup turned off. The single fix
        // is delivered to onLocationChanged on this activity.
        AMapLocationClient locationClient = new AMapLocationClient(mappContext);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        option.setNeedAddress(false);//可选，设置是否返回逆地理地址信息。默认是true
        locationClient.setLocationListener(this);
        //设置为单次定位
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();

    }

    /**
     * Starts location straight away when fine location is already granted. Otherwise it requests
     * the permission with request code 100, and onRequestPermissionsResult starts location only if
     * the permission is granted.
     */
    private void get_loc_M() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 100: {    // If request is cancelled, the result arrays are empty.

                // An empty grantResults array, as from a cancelled dialog, counts as a denial and
                // shows the disable_location toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    ToastUtils.showLongToastRes(mappContext, R.string.disable_location);
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //群组点的列表
    public void getGroupTraceList() {

        // Request id 465 is the key that callBeforeDataBack, callAfterDataBack,
        // callBackForServerData and callBackForServerFailed switch on. parse wraps the JSON in an
        // MResult of BaseResult, while the member list itself is decoded from the raw string in
        // callBackForServerData.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("group_id", group_id);

        getDataFromServer(new HttpRequest(465, "https://location.campus.example/app/user/mapList", params) {

            @Override
            public Object parse(JSONObject jsonObj) throws RequestException {
                return new MResult<BaseResult>(jsonObj) {
                    @Override
                    public BaseResult parse(JSONObject jsonObject) throws RequestException {
                        return new BaseResult(jsonObject);
                    }
                };
            }
        });

    }

    //测试数据
    private void testdata() {
        // Builds 19 sample entries with ids 1 to 19, each offset by i times 0.0012 degrees in
        // latitude and longitude. Beyond index 10, latitude is pulled back by 0.0018 per extra
        // step; for i = 12 that is +0.0144 then −0.0036, a net +0.0108. uid cycles by i % 3, and
        // every i with remainder 2 is offline.
        StuffLocation obj0 = new StuffLocation();
        obj0.id = "1";
        obj0.uid = "867";
        obj0.lng_d = 117.125038;
        obj0.lat_d = 36.650684;
        obj0.address = "";
        obj0.avatar = "";
        obj0.user_name = "";

        markerList = new ArrayList<StuffLocation>();
        for (int i = 1; i < 20; i++) {
            StuffLocation obj = new StuffLocation(obj0);
            obj.id = String.valueOf(i);
            obj.lat_d = obj.lat_d + (i * 0.0012);
            obj.lng_d = obj.lng_d + (i * 0.0012);
            if (i > 10) {
                obj.lat_d = obj.lat_d - ((i - 10) * 0.0018);
            }

            if (i % 2 == 0) {
                obj.address = "";
            }
            obj.isonline = 1;
            if (i % 3 == 1) {
                obj.uid = "142";
                obj.avatar = "";
                obj.user_name = "";
            } else if (i % 3 == 2) {
                obj.uid = "65";
                obj.avatar = "";
                obj.user_name = "";
                obj.isonline = 0;
            }
            markerList.add(obj);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle call passed on to it; each of these four overrides
        // forwards its call after the super call.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        title = (TextView) findViewById(R.id.text_title);

        mapView = (MapView) findViewById(R.id.a_mapview);
        emptyview = findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        // The user whose view this is arrives as the extra named uid and is sent as user_id;
        // group_id arrives under its own name.
        user_id = mIntent.getStringExtra("uid");
        group_id = mIntent.getStringExtra("group_id");
    }

    @Override
    protected void setListener() {
        title.setText("");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initmap() {
        // The null check keeps setUpMap from running twice and registering the listeners again if
        // initmap is called after the map already exists.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        //隐藏地图定位按钮，可以自己在定位成功后调用定位
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);

        //地图加载完成事件
        aMap.setOnMapLoadedListener(this);

        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 移动地图，使所有点都在视野内
     */
    private void moveCamera() {
        // Adds every point to a bounds builder and fits the camera to those bounds with map_pading
        // pixels on each side. aMap_moved is set first, so a location fix that arrives later
        // leaves the fitted view alone. A null or empty list leaves both the camera and the flag
        // untouched.
        if (markerList != null && markerList.size() > 0) {
            aMap_moved = true;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (StuffLocation obj : markerList) {
                //把所有点都include 进去（LatLng类型）
                builder.include(new LatLng(obj.lat_d, obj.lng_d));
            }
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), map_pading);
            aMap.moveCamera(cu);

        }
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        // Renders the unselected icon for each entry. renderView leaves the avatar URL in the
        // view's tag when the avatar is not in the disk cache. Such markers are grouped under
        // their URL in loadimgs and collected in loadimgs_markers, so each distinct URL is fetched
        // once even when several members share it.
        if (markerList != null && markerList.size() > 0) {

            for (StuffLocation obj : markerList) {
                LatLng latlng = new LatLng(obj.lat_d, obj.lng_d);

                View marker_view = renderView(obj, false);      //未缓存的头像地址记录在tag中

                Marker mkr = aMap.addMarker(new MarkerOptions()
                        .position(latlng)
                        .icon(BitmapDescriptorFactory.fromView(marker_view))
                        .draggable(false));
                // The entry is attached to the marker so onMarkerClick and renderMarker can
                // rebuild its icon from it.
                mkr.setObject(obj);
                mkr.setClickable(true);

                String avatar = (String) marker_view.getTag();
                if (!isNull(avatar)) {
                    String mapid = mkr.getId();
                    if (loadimgs == null) {
                        loadimgs = new HashMap<String, String>();
                    }
                    String avatar_ids = loadimgs.get(avatar);
                    if (isNull(avatar_ids)) {       //第一次出现，不用加&&
                        loadimgs.put(avatar, mapid);
                    } else {
                        // For a second marker with the same URL, say ids a then b, the value
                        // becomes a&&b, which onLoadingComplete later splits on &&.
                        avatar_ids = avatar_ids + "&&" + mapid;
                        loadimgs.put(avatar, avatar_ids);
                    }

                    //头像非缓存的，还需要做图片缓存，必须使用UIL拉取头像，缓存。
                    //记录这些需要缓存头像的marker，在Listener里按id找到并重新绘制
                    if (loadimgs_markers == null) {
                        loadimgs_markers = new HashSet<Marker>();
                    }
                    loadimgs_markers.add(mkr);
                    marker_view.setTag(null);
                }

            }

            //加载需要加载的头像地址
            if (loadimgs != null && loadimgs.size() > 0) {
                Set<String> avatars = loadimgs.keySet();
                for (String avatar : avatars) {
                    // Loads run asynchronously, and each completion arrives in
                    // imageLoadingListener keyed by its URL.
                    ImageLoader.getInstance().loadImage(avatar, options, imageLoadingListener);
                }
            }

        }
    }

    /**
     * 构建marker的图形, bsel 为 true 时构建选中状态的图形
     */
    private View renderView(StuffLocation obj, boolean bsel) {

        // The selected layout takes priority over online state. Otherwise isonline 1 picks the
        // normal layout and any other value picks the gray one.
        View convertView = null;
        if (bsel) {
            convertView = getLayoutInflater().inflate(R.layout.stufflocation_info_sel, null);        //选中
        } else {
            if (obj.isonline == 1) {
                convertView = getLayoutInflater().inflate(R.layout.stufflocation_info_nosel, null);      //在线的用户
            } else {
                convertView = getLayoutInflater().inflate(R.layout.stufflocation_info_gray, null);      //不在线的用户
            }
        }

        TextView timeview = (TextView) convertView.findViewById(R.id.timetxt);
        ImageView avatarimg = (ImageView) convertView.findViewById(R.id.avatarimg);
        View view_color = convertView.findViewById(R.id.color_avatar);        //有颜色的小头像

        View img_color = convertView.findViewById(R.id.avatarlay);

        String time = "";

        if (bsel) {    //选中状态才显示，名字和地址
            timeview.getPaint();

            // A note name from the application object takes precedence over the user_name sent by
            // the server.
            String name = getApplicationContext().getnote_name(obj.uid);
            if (isNull(name)) {
                name = obj.user_name;
            }
            time = name + ": " + obj.address;

            //名字部分着色
            SpannableString spanString = new SpannableString(time);
            ForegroundColorSpan span = new ForegroundColorSpan(0xff2dc4b9);
            // The span end of name.length() + 1 covers the name and the colon. For name Li and
            // address X the text is "Li: X" and the colored range is 0 to 3, which is "Li:".
            spanString.setSpan(span, 0, name.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            timeview.setText(spanString);

        } else {
            timeview.setVisibility(View.GONE);
        }

        //头像已在磁盘缓存中则直接显示，否则记录到tag，稍后加载
        boolean build_others_img = true;
        // A null or empty avatar, or one missing from the disk cache, falls through to the oval
        // placeholder. Only an avatar whose file is already cached is decoded synchronously here.
        if (!isNull(obj.avatar)) {
            File img = DiskCacheUtils.findInCache(obj.avatar, diskCache);
            if (img != null) {

                Bitmap avatar = ImageLoader.getInstance().loadImageSync(obj.avatar);
                Bitmap bitmap = BitmapUtil.toAvatarBitmap(avatar);
                if (obj.isonline == 0) {
                    avatarimg.setColorFilter(grayColorFilter);
                } else {
                    avatarimg.setColorFilter(null);
                }
                avatarimg.setImageBitmap(bitmap);
                // The loaded source bitmap is recycled after conversion; the view keeps the bitmap
                // returned by toAvatarBitmap.
                avatar.recycle();
                build_others_img = false;
            } else {        //头像未缓存，记下地址以便加载
                // This tag is how addMarkersToMap learns which URL to fetch for this marker.
                convertView.setTag(obj.avatar);
            }
        }

        //头像为空或未缓存，构建出方圆头像
        if (build_others_img) {
            //使用方圆头像，隐藏大头像
            ImageView color_img = (ImageView) convertView.findViewById(R.id.color_img);
            TextView avatar_name_txt = (TextView) convertView.findViewById(R.id.avatar_name);

            avatarimg.setVisibility(View.GONE);
            view_color.setVisibility(View.VISIBLE);

            // The placeholder color comes from the last character of uid read as a digit: uid 867
            // gives 7, so bg_oval_new_7 is used.
            int p = Integer.parseInt(obj.uid.substring(obj.uid.length() - 1));
            switch (p) {
                case 0:
                    color_img.setImageResource(R.drawable.bg_oval_new_0);
                    break;
                case 1:
                    color_img.setImageResource(R.drawable.bg_oval_new_1);
                    break;
                case 2:
                    color_img.setImageResource(R.drawable.bg_oval_new_2);
                    break;
                case 3:
                    color_img.setImageResource(R.drawable.bg_oval_new_3);
                    break;
                case 4:
                    color_img.setImageResource(R.drawable.bg_oval_new_4);
                    break;
                case 5:
                    color_img.setImageResource(R.drawable.bg_oval_new_5);
                    break;
                case 6:
                    color_img.setImageResource(R.drawable.bg_oval_new_6);
                    break;
                case 7:
                    color_img.setImageResource(R.drawable.bg_oval_new_7);
                    break;
                case 8:
                    color_img.setImageResource(R.drawable.bg_oval_new_8);
                    break;
                case 9:
                    color_img.setImageResource(R.drawable.bg_oval_new_9);
                    break;
            }
            if (obj.isonline == 0) {
                color_img.setColorFilter(grayColorFilter);
            } else {
                color_img.setColorFilter(null);
            }
            // The placeholder shows at most the last two characters of user_name. A four-character
            // name abcd shows cd, while names of one or two characters are shown whole.
            String myname = obj.user_name;
            int len = myname.length();
            if (len > 2) {
                len = len - 2;
                myname = myname.substring(len);
            }
            avatar_name_txt.setText(myname);

        }

        return convertView;
    }

    /**
     * 头像加载完成后，用头像重新构建marker的图形；marker为当前选中的则构建选择状态的图形
     */
    private void renderMarker(Marker marker, Bitmap avatar) {

        // Rebuilds the icon for a marker whose avatar has just loaded. It picks the selected
        // layout when the marker's id equals sel_marker_id, so a selection made before the load
        // stays expanded.
        StuffLocation obj = (StuffLocation) marker.getObject();

        boolean bsel = false;
        View convertView = null;
        if (marker.getId().equals(sel_marker_id)) {
            convertView = getLayoutInflater().inflate(R.layout.stufflocation_info_sel, null);        //选中
            bsel = true;
        } else {
            if (obj.isonline == 1) {
                convertView = getLayoutInflater().inflate(R.layout.stufflocation_info_nosel, null);      //在线的用户
            } else {
                convertView = getLayoutInflater().inflate(R.layout.stufflocation_info_gray, null);      //不在线的用户
            }
        }

        TextView timeview = (TextView) convertView.findViewById(R.id.timetxt);
        ImageView avatarimg = (ImageView) convertView.findViewById(R.id.avatarimg);

        String time = "";

        if (bsel) {    //选中状态才显示，名字和地址
            timeview.getPaint();

            String name = getApplicationContext().getnote_name(obj.uid);
            if (isNull(name)) {
                name = obj.user_name;
            }
            time = name + ": " + obj.address;

            //名字部分着色
            SpannableString spanString = new SpannableString(time);
            ForegroundColorSpan span = new ForegroundColorSpan(0xff2dc4b9);
            // Here the span stops at name.length(), so only the name is colored and the colon is
            // not, unlike in renderView.
            spanString.setSpan(span, 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            timeview.setText(spanString);

        } else {
            timeview.setVisibility(View.GONE);
        }

        // The avatar bitmap is not recycled here. onLoadingComplete may pass the same bitmap to
        // several markers and recycles it after the last one.
        Bitmap bitmap = BitmapUtil.toAvatarBitmap(avatar);
        if (obj.isonline == 0) {
            avatarimg.setColorFilter(grayColorFilter);
        } else {
            avatarimg.setColorFilter(null);
        }
        avatarimg.setImageBitmap(bitmap);

        // The icon is taken from the view at this point; the inflated view itself is not kept.
        marker.setIcon(BitmapDescriptorFactory.fromView(convertView));

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // The progress dialog is shown only for request 465 and is closed in callAfterDataBack.
        switch (request.getId()) {
            case 465:
                showProgressDialog("");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 465:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // super runs first. Then the raw reply string is decoded through BaseResult_New as a JSON
        // array of StuffLocation.
        super.callBackForServerData(request, data);
        switch (request.getId()) {
            case 465:        //群成员位置列表
                BaseResult_New<List<StuffLocation>> result = BaseResult_New.fromJsonArray(data, StuffLocation.class);
                // The decoded list replaces markerList. Markers are built in addMarkerTask's
                // onPostExecute rather than here. A null or empty list shows the empty view
                // instead and leaves the map untouched.
                markerList = (ArrayList<StuffLocation>) result.getData();
                if (markerList != null && markerList.size() > 0) {
                    mapView.setVisibility(View.VISIBLE);
                    new addMarkerTask().execute();
                } else {
                    emptyview.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 465:        //群成员位置列表
                // The toast shows the message carried by the server's failure result.
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;

        }
    }

    /**
     * 地图加载完毕监听
     */
    @Override
    public void onMapLoaded() {
        // Only logs. The camera is moved by moveCamera and onLocationChanged, not from here.
        log_w("onMapLoaded ---");
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        //切换选中状态，重新构建图形
        StuffLocation obj = (StuffLocation) marker.getObject();
        // There are three cases. If nothing is selected, this marker becomes selected. If this
        // marker is already selected, it is deselected. If another marker is selected, that one is
        // redrawn plain and this one is selected.
        if (sel_marker_id == null) {
            marker.setIcon(BitmapDescriptorFactory.fromView(renderView(obj, true)));
            sel_marker_id = marker.getId();
            last_sel_marker = marker;
        } else {

            if (sel_marker_id.equals(marker.getId())) {
                marker.setIcon(BitmapDescriptorFactory.fromView(renderView(obj, false)));
                sel_marker_id = null;
                last_sel_marker = null;
            } else {

                Marker last_marker = null;

                //先在屏幕上的marker中找上次选中的，找不到再用记录的marker
                List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
                if (mapScreenMarkers != null && mapScreenMarkers.size() > 0) {
                    for (Marker tmp : mapScreenMarkers) {
                        if (tmp.getId().equals(sel_marker_id)) {
                            last_marker = tmp;
                            break;
                        }
                    }
                }
                // Falls back to the stored Marker when the previously selected one is not among
                // the on-screen markers. If neither is found, only the tapped marker is redrawn.
                if (last_marker == null) {
                    last_marker = last_sel_marker;
                }
                if (last_marker != null) {
                    last_marker.setIcon(BitmapDescriptorFactory.fromView(renderView((StuffLocation) last_marker.getObject(), false)));
                }
                marker.setIcon(BitmapDescriptorFactory.fromView(renderView(obj, true)));
                sel_marker_id = marker.getId();
                last_sel_marker = marker;
            }
        }

        // Returning true consumes the click, so the map's default marker handling does not run.
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 means a successful fix. Once moveCamera has framed the markers,
        // aMap_moved is true and the user's own position is ignored; before that, the camera
        // centers on the fix at zoom 10.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && !aMap_moved)  //定位成功且地图还没移到所有点的范围
        {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            CameraUpdate cu = null;
            LatLng latLng = new LatLng(geoLat, geoLng);
            cu = CameraUpdateFactory.newLatLngZoom(latLng, 10);

            aMap.moveCamera(cu);

        }
    }

    /**
     * doInBackground does no work, so the task only defers building the markers to onPostExecute
     * on the main thread, after the reply callback has returned.
     */
    private class addMarkerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // the map and the marker views are touched on the UI thread only
            aMap.clear();

            // aMap.clear removes every marker, so the selection is reset before new markers are
            // added and the camera is fitted. Otherwise sel_marker_id and last_sel_marker would
            // refer to removed markers.
            sel_marker_id = null;
            last_sel_marker = null;
            addMarkersToMap();
            moveCamera();
        }
    }

    //图片加载监听事件
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String avatar, View view, Bitmap loadedImage) {

            // Looks up the marker ids recorded for this URL and redraws each matching marker still
            // waiting in loadimgs_markers. The bitmap is recycled once after all redraws, or
            // straight away when no ids or no waiting markers are found.
            String ids = loadimgs.get(avatar);
            if (isNull(ids)) {
                loadedImage.recycle();
            } else {

                String[] ids_arr = ids.split("&&");
                if (ids_arr == null || ids_arr.length == 0) {
                    loadedImage.recycle();
                } else {

                    if (loadimgs_markers != null && loadimgs_markers.size() != 0) {
                        Marker tmp_marker = null;
                        for (String mapid : ids_arr) {
                            tmp_marker = null;
                            for (Marker marker1 : loadimgs_markers) {
                                if (mapid.equals(marker1.getId())) {
                                    tmp_marker = marker1;
                                    renderMarker(tmp_marker, loadedImage);
                                    break;
                                }
                            }

                            if (tmp_marker != null) {
                                // Removing the marker from the waiting set stops a later
                                // completion for the same URL from redrawing it again.
                                loadimgs_markers.remove(tmp_marker);
                            }
                        }
                        // The bitmap is recycled only after the loop, because every marker that
                        // shares the URL draws from the same bitmap.
                        loadedImage.recycle();
                    } else {
                        loadedImage.recycle();
                    }

                }

            }


        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
