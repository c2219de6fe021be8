/*
 * Lets the user pick a location on a map, either from places near the map center or from keyword
 * suggestions. Each location broadcast that reports success centers the camera on the stored last
 * position. Every camera stop that is not flagged by skipCameraUpdate starts two async lookups at
 * once: an address lookup for the center and a nearby place search. Whichever callback finishes
 * second fills the list, where row 0 is the address and row i is place i-1. Confirming sends the
 * chosen point as a local broadcast and as the activity result, then finishes.
 */
package com.brirobex.map.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brirobex.map.R;
import com.brirobex.map.adapter.PoiAdapter;
import com.brirobex.map.adapter.TipAdapter;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.map.entity.Position;
import com.brirobex.map.entity.PoiItem2;
import com.brirobex.map.LocationHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xtom.frame.BaseCompatActivity;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class MapPoiActivity extends BaseCompatActivity implements View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
        Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener
{
    private XRecyclerView recyclerView;
    private ProgressBar progressBar;
    private MapView mapView;
    private View searchLayout, posImage, zoomOutButton, zoomInButton;
    private AMap aMap;
    private EditText searchEdit;
    private ImageView clearSearch;
    private TextView cancelSearch;
    private View topMapLayout, bottomLayout, emptyView, emptySearchView;
    View searchContainer;
    private ImageButton backButton;
    private TextView titleText, rightText;
    private Button retryButton;
    private IntentFilter locationFilter;
    private BroadcastReceiver locationReceiver;
    private boolean locationFailed = false;
    private GeocodeSearch geocodeSearch;
    private RegeocodeQuery regeocodeQuery;
    private List<PoiItem> poiItems;
    private PoiAdapter poiAdapter;
    private String address;
    private PoiItem2 addressInfo;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private String region;
    private XRecyclerView searchRecyclerView;
    private TipAdapter tipAdapter;
    private ArrayList<Tip> tips = new ArrayList<>();
    // Orders POIs by type: transport and office buildings first, unknown types last
    private Comparator<PoiItem> poiComparator = new Comparator<PoiItem>()
    {
        // Delegates to compareByType, so the order depends only on each item's type description
        // and never on distance or name.
        public int compare(PoiItem o1, PoiItem o2)
        {
            return this.compareByType(o1, o2);
        }

        // Maps each type prefix to a rank (1 for the first two prefixes, then 2, 3, 4, 100 for the
        // last one, 10 for any other non-empty type, 1000 for an empty one) and orders by
        // ascending rank. For example, an office-building item (rank 1) against a residential one
        // (rank 4) gives r2 > r1, so this returns -1 and the office building comes first.
        public int compareByType(PoiItem o1, PoiItem o2)
        {
            String t1 = o1.getTypeDes();
            String t2 = o2.getTypeDes();
            int r1 = 100;
            if (isNull(t1))
            {
                r1 = 1000;
            }
            else if (t1.startsWith("交通设施"))
            {
                r1 = 1;
            }
            else if (t1.startsWith("商务写字楼"))
            {
                r1 = 1;
            }
            else if (t1.startsWith("楼宇"))
            {
                r1 = 2;
            }
            else if (t1.startsWith("商务住宅"))
            {
                r1 = 3;
            }
            else if (t1.startsWith("住宅"))
            {
                r1 = 4;
            }
            else if (t1.startsWith("生活服务"))
            {
                r1 = 100;
            }
            else
            {
                r1 = 10;
            }

            int r2 = 100;
            if (isNull(t2))
            {
                r2 = 1000;
            }
            else if (t2.startsWith("交通设施"))
            {
                r2 = 1;
            }
            else if (t2.startsWith("商务写字楼"))
            {
                r2 = 1;
            }
            else if (t2.startsWith("楼宇"))
            {
                r2 = 2;
            }
            else if (t2.startsWith("商务住宅"))
            {
                r2 = 3;
            }
            else if (t2.startsWith("住宅"))
            {
                r2 = 4;
            }
            else if (t2.startsWith("生活服务"))
            {
                r2 = 100;
            }
            else
            {
                r2 = 10;
            }

            // Equal ranks return 0, and Collections.sort is stable, so items of the same rank keep
            // the order the search returned.
            if (r2 >= r1)
                return (r2 == r1) ? 0 : -1;

            return 1;
        }
    };
    /**
     * The clicked view's tag holds the adapter position, where 0 is the address row and higher
     * values are offset by one into poiItems.
     */
    private View.OnClickListener poiClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = (int) v.getTag();
            poiAdapter.setSelectedIndex(position);
            poiAdapter.notifyDataSetChanged();
            moveToItem(position);
        }
    };
    /**
     * Here the tag is an index into tips, the same list the TipAdapter was built on.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = (int) v.getTag();
            Tip item = tips.get(position);
            LatLonPoint llp = item.getPoint();
            LatLng latLng = new LatLng(llp.getLatitude(), llp.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), animDuration, null);
            // Flags the camera move so onCameraChangeFinish does not search again and replace the
            // suggestion that is about to be shown as row 0.
            skipCameraUpdate = true;
            // The search panel is visible at this point, so onKeyBack only hides it and clears the
            // text. It does not finish the activity.
            onKeyBack();
            // The chosen suggestion becomes the selected row 0. confirmSelection checks hasTip
            // first, so this suggestion wins over the nearby list.
            poiAdapter.setTip(item, true);
            poiAdapter.setSelectedIndex(0);
            poiAdapter.notifyDataSetChanged();
            hideKeyboard();
        }
    };
    private String keyword;
    private Position lastPosition;
    private boolean hasSearch;
    private String titleStr, rightStr;
    /**
     * Each flag is reset when a search starts and set by its own callback. The list is refreshed
     * only once both are true, so the address row and the places appear together.
     */
    private boolean regeoDone = false, poiDone = false;
    private int selectedIndex;
    /**
     * Read when suggestion results arrive, so a request answered after the text was cleared is
     * dropped.
     */
    private boolean ignoreSearch = false;
    private int animDuration = 250;
    /**
     * Set after programmatic camera moves and cleared by the next onCameraChangeFinish, so that
     * exactly one camera stop skips the new search.
     */
    private boolean skipCameraUpdate = false;
    /**
     * The target of the last search. It lets a camera stop at the same spot, such as a zoom-button
     * press that keeps the target, return early without searching again.
     */
    private LatLng center;

    /**
     * Zoom used when centering on the stored last position.
     */
    public static final float ZOOM_LEVEL = 16.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView comes before super.onCreate, and the view fields used below are assigned
        // in findView. So those fields must already be filled when super.onCreate returns, or the
        // recycler setup below would fail.
        setContentView(R.layout.map_poi_activity);
        super.onCreate(savedInstanceState);
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
        ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(ll);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        searchRecyclerView.setLoadingMoreEnabled(false);
        searchRecyclerView.setPullRefreshEnabled(false);

        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        // The wifi-state action is also registered, but handleLocationBroadcast acts only on the
        // location action, so wifi broadcasts are ignored.
        locationFilter = new IntentFilter("org.lanvavo.college.location");
        locationFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        locationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handleLocationBroadcast(intent);
            }
        };
        registerReceiver(locationReceiver, locationFilter);
        requestLocationPermission();
    }

    /**
     * On success it centers the map. On failure it stops the spinner and either shows a toast or
     * shows the empty view with its retry button.
     */
    private void handleLocationBroadcast(final Intent intent)
    {
        if ("org.lanvavo.college.location".equals(intent.getAction()))
        {
            final boolean suc = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.college.location suc =" + suc);
            if (suc)
            {
                onLocationReady();
            }
            else
            {
                locationFailed = true;
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo act = cm.getActiveNetworkInfo();
                boolean hasNet = (act != null && act.isAvailable());
                // The toast path is taken only with an active network on API levels below M.
                // Otherwise the empty view is shown so the user can retry through retryButton.
                if (hasNet && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    ToastUtils.showToastRes(mappContext, R.string.disable_location);
                }
                else
                {
                    emptyView.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void requestLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 100 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
        else
            startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 100)
        {
            // An empty grantResults array, which is possible when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startLocation();
            }
            else
            {
                locationFailed = true;
                ToastUtils.showToastRes(mappContext, R.string.disable_location);
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startLocation()
    {
        LocationHelper lh = LocationHelper.getInstance(getApplication());
        // Avoids restarting a location run already in progress. The spinner is shown either way
        // and is hidden later by a search callback or a failed location broadcast.
        if (!lh.isLocating())
        {
            lh.startLocation(15000);
        }

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The first call creates the adapter with the current results. Later calls reset selection to
     * row 0 and drop any suggestion, so a new camera position always starts from its address row.
     */
    private void refreshPoiList()
    {
        if (poiAdapter == null)
        {
            poiAdapter = new PoiAdapter(this, poiItems, addressInfo);
            poiAdapter.setOnItemClickListener(poiClickListener);
            recyclerView.setAdapter(poiAdapter);
        }
        else
        {
            selectedIndex = 0;
            poiAdapter.setTip(null, false);
            poiAdapter.setSelectedIndex(0);
            poiAdapter.setPoiItems(poiItems);
            poiAdapter.setAddressInfo(addressInfo);
            poiAdapter.notifyDataSetChanged();
        }
        // The confirm text appears only once a list exists, because confirmSelection does nothing
        // while poiAdapter is null.
        rightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();

        // Posted so the heights are read after layout. The weights are then replaced by those
        // pixel heights, and later relayouts keep the split instead of redistributing by weight.
        topMapLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                int h1 = topMapLayout.getHeight();
                int h2 = bottomLayout.getHeight();

                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) topMapLayout.getLayoutParams();
                lp1.height = h1;
                lp1.weight = 0;
                topMapLayout.setLayoutParams(lp1);

                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
                lp2.height = h2;
                lp2.weight = 0;
                bottomLayout.setLayoutParams(lp2);
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        // Balances the registerReceiver call in onCreate.
        if (locationReceiver != null)
            unregisterReceiver(locationReceiver);

        // progressBar is cleared before super.onDestroy. Async search callbacks arriving after
        // this return early.
        progressBar = null;
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected boolean onKeyBack()
    {
        // Back first closes an open search panel. Clearing the text there also fires
        // afterTextChanged, which calls searchTips with an empty keyword and so suppresses late
        // suggestions.
        if (searchContainer.getVisibility() == View.VISIBLE)
        {
            searchContainer.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.GONE);
            emptySearchView.setVisibility(View.GONE);
            searchEdit.setText("");
        }
        else
        {
            finish();
        }

        // Always returns true, so back is consumed here in both branches.
        return true;
    }

    @Override
    protected boolean onKeyMenu()
    {
        return false;
    }

    @Override
    protected void findView()
    {
        backButton = (ImageButton) findViewById(R.id.button_title_left);
        titleText = (TextView) findViewById(R.id.title_txt);
        rightText = (TextView) findViewById(R.id.txt_title_right);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        mapView = (MapView) findViewById(R.id.a_mapview);
        searchLayout = findViewById(R.id.search_lay);
        posImage = findViewById(R.id.pos_img);
        zoomOutButton = findViewById(R.id.zoom_reduce);
        zoomInButton = findViewById(R.id.zoom_add);
        searchContainer = findViewById(R.id.container);
        searchRecyclerView = (XRecyclerView) findViewById(R.id.search_rv);
        searchEdit = (EditText) findViewById(R.id.edit_txt);
        clearSearch = (ImageView) findViewById(R.id.del_search);
        cancelSearch = (TextView) findViewById(R.id.cancel_search);
        topMapLayout = findViewById(R.id.topmaplay);
        bottomLayout = findViewById(R.id.bottomlay);
        emptyView = findViewById(R.id.emptyview);
        retryButton = (Button) findViewById(R.id.retrybtn);
        emptySearchView = findViewById(R.id.emptysearchview);
    }

    @Override
    protected void getExras()
    {
        // hasSearch controls whether map gestures, the my-position button and the search bar are
        // enabled.
        hasSearch = getIntent().getBooleanExtra("has_search", false);
        titleStr = getIntent().getStringExtra("titlestr");
        rightStr = getIntent().getStringExtra("rightstr");
    }

    @Override
    protected void setListener()
    {
        // Falls back to built-in labels when the caller passes no title or confirm text.
        if (isNull(titleStr))
            titleText.setText("位置");
        else
            titleText.setText(titleStr);

        if (isNull(rightStr))
            rightText.setText("确定");
        else
            rightText.setText(rightStr);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapPoiActivity.this.finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmSelection();
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSearch();
            }
        });

        cancelSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                searchContainer.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.GONE);
                emptySearchView.setVisibility(View.GONE);
                searchEdit.setText("");
            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEdit.setText("");
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the search and go keys are handled. An empty keyword sets ignoreSearch
                // instead of sending a request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO)
                {
                    keyword = v.getText().toString();
                    if (isNull(keyword))
                    {
                        ignoreSearch = true;
                    }
                    else
                    {
                        searchTips(keyword);
                    }

                    handled = true;
                }

                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() > 0)
                {
                    clearSearch.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // A suggestion request is sent after every edit, including deletions. An empty
                // result text goes through searchTips as well, which sets ignoreSearch.
                keyword = s.toString();
                searchTips(keyword);
            }
        });

        posImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is set after moving, so the centering triggered by this button does not
                // start a new search.
                moveToLastPosition();
                skipCameraUpdate = true;
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Zooming keeps the target, so onCameraChangeFinish finds newPos equal to center
                // and does not search again.
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the failure view and starts the permission check and location run again.
                emptyView.setVisibility(View.GONE);
                requestLocationPermission();
            }
        });
    }

    /**
     * Builds a MapPoi from one of three sources: the chosen suggestion, the address row (index 0),
     * or place index-1. Nothing happens while no list has been built.
     */
    private void confirmSelection()
    {
        if (poiAdapter != null)
        {
            MapPoi poi = null;
            if (poiAdapter.hasTip())
            {
                Tip tip = poiAdapter.getTip();
                String poiName = tip.getName();
                String adCode = tip.getAddress();
                // A suggestion with no address falls back to its district text.
                if (TextUtils.isEmpty(adCode))
                    adCode = tip.getDistrict();
                poi = new MapPoi(tip.getPoint().getLatitude(), tip.getPoint().getLongitude(), poiName, adCode);
            }
            else
            {
                int index = poiAdapter.getSelectedIndex();
                if (index == 0)
                {
                    PoiItem2 addressInfo = poiAdapter.getAddressInfo();
                    // addressInfo holds the formatted address as its title and the first AOI name
                    // as its snippet, so the name slot receives the AOI name, which may be empty,
                    // and the last slot receives the address.
                    poi = new MapPoi(addressInfo.getLocation().getLatitude(), addressInfo.getLocation().getLongitude(), addressInfo.getSnippet(), addressInfo.getTitle());
                }
                else
                {
                    // Adapter index 3, for example, reads poiItems.get(2), because row 0 is the
                    // address row.
                    PoiItem item = poiItems.get(index - 1);
                    String poiName = item.getTitle();
                    String adCode = item.getSnippet();
                    poi = new MapPoi(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), poiName, adCode);
                }
            }

            // The same intent serves both as a local broadcast and as the RESULT_OK data, so a
            // listener can use either one.
            Intent intent = new Intent("com.brirobex.map.selpoi");
            intent.putExtra("selpoi", poi);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showSearch()
    {
        searchContainer.setVisibility(View.VISIBLE);

        // The 100 ms delay lets the container become visible before focus is requested and the
        // soft keyboard is shown.
        searchEdit.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                searchEdit.requestFocus();
                mInputMethodManager.showSoftInput(searchEdit, 0);
            }
        }, 100);

        searchRecyclerView.scrollToPosition(0);
    }

    @Override
    protected void addTokenManager()
    {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request)
    {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request)
    {

    }

    @Override
    protected void callBackForGetDataSuccess(HttpRequest request, Object res)
    {

    }

    /**
     * The map is fetched and configured only on the first success. Every success then re-centers,
     * and that camera move triggers the searches.
     */
    private void onLocationReady()
    {
        if (aMap == null)
        {
            aMap = mapView.getMap();
            setupMap();
        }

        moveToLastPosition();
    }

    private void setupMap()
    {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Without hasSearch the map cannot be dragged, zoomed by gesture or rotated. Only the zoom
        // buttons, made visible below, move it.
        aMap.getUiSettings().setZoomGesturesEnabled(hasSearch);
        aMap.getUiSettings().setScrollGesturesEnabled(hasSearch);
        aMap.getUiSettings().setRotateGesturesEnabled(hasSearch);
        aMap.setOnCameraChangeListener(this);
        if (hasSearch)
        {
            posImage.setVisibility(View.VISIBLE);
        }
        else
        {
            posImage.setVisibility(View.GONE);
        }

        zoomOutButton.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reread from preferences on each call, so a position stored elsewhere since the last call is
     * picked up.
     */
    private void loadLastPosition()
    {
        String last = Prefs.getString(getApplication(), "last_position");
        lastPosition = new Position(last);
    }

    private void moveToLastPosition()
    {
        loadLastPosition();
        String off2x = this.lastPosition.getLatitude();
        String off2y = this.lastPosition.getLongitude();
        // Empty coordinates or a literal "0" count as not set.
        boolean is2xok = !isNull(off2x) && !"0".equals(off2x);
        boolean is2yok = !isNull(off2y) && !"0".equals(off2y);
        try
        {
            LatLng latLng = null;
            if (is2xok && is2yok)
            {
                latLng = new LatLng(Double.parseDouble(off2x), Double.parseDouble(off2y));
            }
            else
            {
                // The stored strings are parsed as they are. A NumberFormatException from either
                // branch is swallowed and leaves the camera where it was.
                latLng = new LatLng(Double.parseDouble(lastPosition.getLatitude()), Double.parseDouble(lastPosition.getLongitude()));
            }

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL));
        }
        catch (NumberFormatException e)
        {
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
    }

    /**
     * A stop at the same target as the last search returns early. Any other unflagged stop resets
     * both completion flags and starts the address lookup and the place search in parallel.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition)
    {
        if (!skipCameraUpdate)
        {
            LatLng newPos = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            if (center != null && newPos.equals(center))
            {
                skipCameraUpdate = false;
                return;
            }

            if (hasSearch)
            {
            }

            center = newPos;
            LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
            log_w("latitude = " + cameraPosition.target.latitude + ". lon = " + cameraPosition.target.longitude);
            regeoDone = false;
            poiDone = false;
            getAddress(point);
            searchPoisAround(point);
        }

        // Cleared on every call, so a flag set by a programmatic move suppresses only one camera
        // stop.
        skipCameraUpdate = false;
    }

    /**
     * A new GeocodeSearch is built for each call. The query is kept in regeocodeQuery so that the
     * callback can drop results from an older position. The 200 passed to the query is the search
     * radius around the point.
     */
    public void getAddress(LatLonPoint latLonPoint)
    {
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(regeocodeQuery);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i)
    {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode)
    {
        log_w("onRegeocodeSearched  rCode=" + rCode);
        // A null progressBar means onDestroy has run, so late results are discarded.
        if (progressBar == null)
            return;
        // Any code other than 1000 is treated as a failure. The spinner stops, and the list is
        // left as it was.
        if (rCode != 1000)
        {
            progressBar.setVisibility(View.GONE);
            onSearchFinished();
        }
        else
        {
            // Answers to a query other than the latest one are ignored, so a slower reply for an
            // earlier camera position cannot overwrite newer data.
            if (result != null && result.getRegeocodeQuery().equals(regeocodeQuery))
            {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                address = regeocodeAddress.getFormatAddress();
                String poiName = "";
                try
                {
                    // Throws when the address has no AOIs, and that case keeps the empty name.
                    poiName = regeocodeAddress.getAois().get(0).getAoiName();
                }
                catch (Exception e)
                {
                }

                // The same PoiItem2 instance is reused after the first result. This matters
                // because refreshPoiList passes it to the adapter again on each refresh.
                if (addressInfo == null)
                    addressInfo = new PoiItem2(regeocodeQuery.getPoint(), address, poiName);
                else
                {
                    addressInfo.setLocation(regeocodeQuery.getPoint());
                    addressInfo.setTitle(address);
                    addressInfo.setSnippet(poiName);
                }

                regeoDone = true;
                // Refreshes the list only if the place search has already answered. Otherwise
                // onPoiSearched does this when it arrives.
                if (poiDone && regeoDone)
                {
                    progressBar.setVisibility(View.GONE);
                    onSearchFinished();
                    refreshPoiList();
                    if (hasSearch)
                    {
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    protected void searchPoisAround(LatLonPoint latLonPoint)
    {
        ensureRegion();

        // Uses an empty keyword limited to the listed categories, asks for up to 100 results on
        // page 0, and restricts the search to a 400 radius around the point.
        poiQuery = new PoiSearch.Query("", "地铁站|公司|住宅|生活|政府", region);
        poiQuery.setPageSize(100);
        poiQuery.setPageNum(0);
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(latLonPoint, 400);

        // The PoiSearch object is reused, and setQuery swaps in the new poiQuery that
        // onPoiSearched compares results against.
        if (poiSearch == null)
        {
            poiSearch = new PoiSearch(this, poiQuery);
        }
        else
        {
            poiSearch.setQuery(poiQuery);
        }

        poiSearch.setBound(bound);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * region is loaded once and then kept for the activity's life, even if the stored position
     * changes later.
     */
    private void ensureRegion()
    {
        if (region == null)
            loadRegion();
    }

    /**
     * Takes the city from the stored last position. A null city becomes an empty string.
     */
    private void loadRegion()
    {
        loadLastPosition();
        if (lastPosition != null)
        {
            region = lastPosition.getCity();
            if (region == null)
            {
                region = "";
            }
        }
        else
        {
            region = "";
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i)
    {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode)
    {
        log_w("onPoiSearched  rCode=" + rCode);
        if (progressBar == null)
            return;
        poiDone = true;
        if (rCode == 1000)
        {
            if (result != null && result.getQuery() != null && result.getQuery().equals(poiQuery))
            {
                // The no-result toast branch is reached only when the query string is not empty by
                // isNull and no places came back. Otherwise the result is accepted even when it
                // has no items.
                if (isNull(poiQuery.getQueryString()) || (result.getPois() != null && result.getPois().size() > 0))
                {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    // Sorting happens in place on the list returned by the search, and only when
                    // there are at least two items.
                    if (poiItems != null && poiItems.size() > 1)
                    {
                        Collections.sort(poiItems, poiComparator);
                    }

                    // Mirrors the check in onRegeocodeSearched, so whichever of the two callbacks
                    // arrives second builds the list.
                    if (poiDone && regeoDone)
                    {
                        progressBar.setVisibility(View.GONE);
                        onSearchFinished();
                        refreshPoiList();
                        if (hasSearch)
                        {
                            searchLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    onSearchFinished();
                    ToastUtils.showLongToastRes(mappContext, R.string.no_search_result);
                }
            }
        }
        else
        {
            // On failure the spinner is stopped only if the failed result belongs to the latest
            // query.
            if (result != null && result.getQuery() != null && result.getQuery().equals(poiQuery))
            {
                progressBar.setVisibility(View.GONE);
                onSearchFinished();
            }
        }
    }

    private void onSearchFinished()
    {
    }

    /**
     * Row 0 animates back to center, the last searched target. Row i animates to place i-1, and an
     * index past the end of poiItems leaves the camera still.
     */
    private void moveToItem(int i)
    {
        if (i == 0)
        {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(center), animDuration, null);
        }
        else
        {
            if (i - 1 < poiItems.size())
            {
                PoiItem item = poiItems.get(i - 1);
                LatLonPoint llp = item.getLatLonPoint();
                LatLng latLng = new LatLng(llp.getLatitude(), llp.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), animDuration, null);
            }
        }

        // Set for every row, including out-of-range ones, so the next camera stop does not
        // re-search and reset the user's selection.
        skipCameraUpdate = true;
    }

    /**
     * ignoreSearch is recomputed on every request. An empty keyword still sends a request, but its
     * answer, and any earlier one still pending, is dropped in onGetInputtips.
     */
    protected void searchTips(String keyword)
    {
        ignoreSearch = isNull(keyword);
        InputtipsQuery inputQuery = new InputtipsQuery(keyword, region);
        Inputtips inputTips = new Inputtips(mContext, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    protected void hideKeyboard()
    {
        Window win = getWindow();
        View winView = win.peekDecorView();
        // peekDecorView can return null before the window's decor exists, and in that case nothing
        // is hidden.
        if (winView != null)
        {
            mInputMethodManager.hideSoftInputFromWindow(winView.getWindowToken(), 0);
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode)
    {
        // Checked when the answer arrives rather than when the request was sent, so clearing the
        // text suppresses answers to earlier keywords too.
        if (!ignoreSearch)
        {
            if (rCode == 1000)
            {
                tips.clear();
                for (int i = 0; i < tipList.size(); i++)
                {
                    // Keeps only suggestions that have both a district and a coordinate, because
                    // the click handler and confirmSelection read the point directly.
                    if (!TextUtils.isEmpty(tipList.get(i).getDistrict()) && tipList.get(i).getPoint() != null)
                    {
                        tips.add(tipList.get(i));
                        Log.e("ttag", region + "place_info=>" + tipList.get(i).getName() + "|code|" + tipList.get(i).getAdcode() + "|distric|"
                                + tipList.get(i).getDistrict());
                    }
                }

                // The adapter wraps the tips list itself, so later answers only refill that list
                // and notify. The empty view is attached once, on the first answer.
                if (tipAdapter == null)
                {
                    tipAdapter = new TipAdapter(mContext, tips);
                    tipAdapter.setOnItemClickListener(tipClickListener);
                    searchRecyclerView.setAdapter(tipAdapter);
                    searchRecyclerView.setEmptyView(emptySearchView);
                }
                else
                {
                    tipAdapter.notifyDataSetChanged();
                }

                searchRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
