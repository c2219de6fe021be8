/*
 * Lets the user choose a location for a team on an AMap map and either returns it to the caller or
 * uploads it as the team's position. A location broadcast triggers initmap, which centres the
 * camera on the team's stored coordinates or the device position. Each camera stop the user causes
 * starts a reverse geocode and a nearby POI search in parallel. Both callbacks set a flag, and
 * whichever finishes last fills the list. A keyword search replaces the list, and the searchkey
 * flag decides how a selected row index maps into poitems for camera moves and for the returned
 * values.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PoiplaceAdapter;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.AddressLoc;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.Position;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class CreatTeamMapActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,
   AMap.OnCameraChangeListener,GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener{
	private MapView mapView;
	private AMap aMap;
	private ImageButton back;
	private Button right;
	private TextView title;
	private GeocodeSearch geocoderSearch;
	private PoiSearch poiSearch;
	/**
	 * Latest POI result; poitems is its list and backs every non-zero row in nearby mode and every
	 * row in keyword mode.
	 */
	private PoiResult poiResult;
    private List<PoiItem> poitems;
	/**
	 * Stored so onPoiSearched can drop results from earlier queries.
	 */
	private PoiSearch.Query poiquery;
	/**
	 * Stored so onRegeocodeSearched can drop results of a reverse geocode that a later camera stop
	 * superseded.
	 */
	private RegeocodeQuery query;
	/**
	 * Read from the intent with default 1; only 0 hides the confirm button.
	 */
	private int showRight;
	private Group teamgroup;
	
	/**
	 * Camera target of the last user-driven camera stop; it is the coordinate of row 0 in nearby
	 * mode.
	 */
	private LatLng latlng;
	private String address;
	private String keyword;
	/**
	 * Set false when a camera stop starts both lookups and true when each finishes; the list
	 * refreshes only when both are true.
	 */
	private boolean addressgetd = false;
	private boolean poigetd = false;
	/**
	 * True when the shown list comes from a keyword search, where row i is poitems.get(i); false
	 * in nearby mode, where row 0 is the geocoded centre and row i is poitems.get(i-1).
	 */
	private boolean  searchkey = false;
	/**
	 * Set before a camera move made by code so the next onCameraChangeFinish skips the re-query
	 * that would rebuild the list.
	 */
	private boolean animating = false;
	private AddressLoc addressloc;
	private PoiplaceAdapter adapter;
	/**
	 * Index of the highlighted list row, reset to 0 whenever the list is rebuilt.
	 */
	private int select_position;
	
	private ListView listview;
	private EditText sea_edit;
	private Button sea_btn;
	
	private LinearLayout mlinlay1;
	private ProgressBar progressbar;
	private ImageView map_pos_img,pos_img;
	
	
	
	public static final float ZOOM_LEVEL = 16;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Position position;
	private GroupListDBClient mGroupClient;
	private int mAnimationDuration = 250;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mapView, which is assigned only in
		// findView, is used right after it.
		setContentView(R.layout.activity_creatteammap);		
		super.onCreate(savedInstanceState);		
		// Cached device position, used as the fallback centre and refreshed on each location
		// broadcast.
		position = getPosition();
		mapView.onCreate(savedInstanceState);
		
		// The action string must match the check in handleEvent.
		mFilter = new IntentFilter("org.lanvavo.college.location");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(mReceiver, mFilter);
		
		// Permission request code 100 is matched in onRequestPermissionsResult. The map is set up
		// only from handleEvent, so nothing appears on the map until a location broadcast reports
		// success.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.ACCESS_FINE_LOCATION },100);
		} else {
			getApplicationContext().nowgetlocation();
		}		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		mGroupClient = GroupListDBClient.get(this);
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				ToastUtils.showToastRes(mappContext, R.string.disable_location);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}
	
	/**
	 * Each successful broadcast calls initmap again. The map is configured only once, but the
	 * camera jumps back to the start position every time.
	 */
	private void handleEvent(Intent intent) {
		if("org.lanvavo.college.location".equals(intent.getAction())){
			boolean suc=intent.getBooleanExtra("success",false);
			position = this.getPosition();
			log_w("org.lanvavo.college.location suc ="+suc);
			if(suc){
				initmap();
			}else{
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
		// The receiver is removed before super.onDestroy so the broadcast can no longer reach this
		// activity.
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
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
		back=(ImageButton) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView) findViewById(R.id.text_title);
		mapView=(MapView) findViewById(R.id.a_mapview);
		mlinlay1=(LinearLayout) findViewById(R.id.linlay1);
		listview=(ListView) findViewById(R.id.listview);
		sea_btn=(Button) findViewById(R.id.sea_btn);
		sea_edit=(EditText) findViewById(R.id.exittxt);
		progressbar=(ProgressBar) findViewById(R.id.progress);
		map_pos_img=(ImageView) findViewById(R.id.map_pos_img);
		pos_img=(ImageView) findViewById(R.id.pos_img);
	}

	@Override
    protected void getExras() {
		// teamgroup is dereferenced in initLocation, movetopos and saveloc, so callers must pass
		// it.
		teamgroup=mIntent.getParcelableExtra("groupinfo");
		showRight=mIntent.getIntExtra("showRight", 1);
	}

	@Override
    protected void setListener() {
		title.setText(R.string.position);
		back.setOnClickListener(this);
		if(showRight==0){
			// INVISIBLE rather than GONE keeps the title layout unchanged.
			right.setVisibility(View.INVISIBLE);
		}
		right.setText(R.string.ensure);
		right.setOnClickListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// Tapping the already-selected row does nothing. Otherwise the highlight moves and
				// mapanimation pans the camera without triggering new lookups.
				if(select_position!=pos){
					select_position=pos;
					adapter.resetitemsimg(pos);
					mapanimation(pos);
				}	
			}
		});	
		
		sea_btn.setOnClickListener(this);
		pos_img.setOnClickListener(this);
		
		
		sea_edit.setOnEditorActionListener(this);
    }

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			// The row index maps by mode. In nearby mode, select_position 3 reads poitems.get(2)
			// and row 0 uses latlng with the geocoded address. The values go back to the caller as
			// save_lat, save_lng and save_address on the incoming intent.
			case R.id.button_title_right:
				String save_lat,save_lng,save_address;
				if(searchkey){
					LatLonPoint lp = poitems.get(select_position).getLatLonPoint();
				    save_lat = String.valueOf(lp.getLatitude());
				    save_lng = String.valueOf(lp.getLongitude());
				    save_address = poitems.get(select_position).getTitle();
				}else{
					if(select_position==0){
						// If row 0 has no centre or no address yet, the tap is ignored and the
						// activity stays open.
						if(latlng==null||addressloc==null) break;
						save_lat = String.valueOf(latlng.latitude);
					    save_lng = String.valueOf(latlng.longitude);
					    save_address = addressloc.getAddress();
					}else{
						LatLonPoint lp = poitems.get(select_position-1).getLatLonPoint();
					    save_lat = String.valueOf(lp.getLatitude());
					    save_lng = String.valueOf(lp.getLongitude());
					    save_address = poitems.get(select_position-1).getTitle();
					}
				}
				mIntent.putExtra("save_lat", save_lat);
				mIntent.putExtra("save_lng", save_lng);
				mIntent.putExtra("save_address", save_address);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			case R.id.sea_btn:
				// The search button reuses the keyboard search action path.
				onEditorAction(sea_edit, EditorInfo.IME_ACTION_SEARCH, null);
				break;
			case R.id.pos_img:
				movetopos();
				break;
			default:
				break;
		}
	}
	/**
	 * Moves the camera to the team's stored position.
	 */
	private void movetopos(){
		// The team's stored coordinates are parsed directly here. Missing values or a map that is
		// not set up yet leave the camera where it is. Unlike initLocation, there is no fallback.
		if(aMap==null||isNull(teamgroup.getlat())||isNull(teamgroup.getlng())) return;
		LatLng la = new LatLng(Double.parseDouble(teamgroup.getlat()),Double.parseDouble(teamgroup.getlng()));
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(la),mAnimationDuration,null);
	}
	/**
	 * Uploads the selected position as the team's position.
	 */
	private void saveloc(){
		// Uses the same row-to-item mapping as the confirm button.
		String save_lat,save_lng,save_address;
		if(searchkey){
			LatLonPoint lp = poitems.get(select_position).getLatLonPoint();
		    save_lat = String.valueOf(lp.getLatitude());
		    save_lng = String.valueOf(lp.getLongitude());
		    save_address = poitems.get(select_position).getTitle();
		}else{
			if(select_position==0){
				save_lat = String.valueOf(latlng.latitude);
			    save_lng = String.valueOf(latlng.longitude);
			    save_address = addressloc.getAddress();
			}else{
				LatLonPoint lp = poitems.get(select_position-1).getLatLonPoint();
			    save_lat = String.valueOf(lp.getLatitude());
			    save_lng = String.valueOf(lp.getLongitude());
			    save_address = poitems.get(select_position-1).getTitle();
			}
		}
		// The request is tagged 133. That id drives the progress dialog and the success and
		// failure callbacks, and the success callback reads back the lat, lng and location params,
		// so those keys must stay in step.
		String url = addSysWebService("system_service.php?action=save_workgroup_position");
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", teamgroup.getGroup_id());
		map.put("lng", save_lng);
		map.put("lat", save_lat);
		map.put("location", save_address);
		getDataFromServer(new HttpRequest(133, url, map) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject object) throws RequestException {
						return new BaseResult(object);
					}
				};
			}
		});
	}

	/**
	 * aMap is fetched and configured only on the first call. initLocation runs on every call.
	 */
	private void initmap(){
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initLocation();		
	}
	private void setUpMap(){	
		aMap.getUiSettings().setMyLocationButtonEnabled(false);	
		aMap.getUiSettings().setZoomControlsEnabled(false);	
		aMap.setOnCameraChangeListener(this);		
	}
	/**
	 * A stored lat or lng that is empty or exactly "0" makes the camera use the device position.
	 * For example, a team with lat "0" and lng "116.4" centres on the cached position at zoom 16.
	 * An unparseable number leaves the camera unmoved.
	 */
	private void initLocation(){
		String lat = teamgroup.getlat();
		String lng = teamgroup.getlng();
		boolean isln = isNull(lat)||"0".equals(lat);
		boolean isla = isNull(lng)||"0".equals(lng);
		try {
			LatLng la = (isla||isln)?new LatLng(Double.parseDouble(position.getLat()),Double.parseDouble(position.getLng())):
				 					  new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(la,ZOOM_LEVEL));
		} catch (NumberFormatException e) {
		}
	}
	/**
	 * The parameter shadows the position field, so here it is a list row index. The index maps as
	 * in onClick's confirm branch. Setting animating makes the following camera stop keep the list
	 * and the selection.
	 */
	private void mapanimation(int position){
		if(searchkey){
			LatLonPoint lp = poitems.get(position).getLatLonPoint();
			LatLng la1 = new LatLng(lp.getLatitude(), lp.getLongitude());
		    aMap.animateCamera(CameraUpdateFactory.changeLatLng(la1), mAnimationDuration, null);
		}else{
			if(position==0){
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng), mAnimationDuration, null);
			}else{
				LatLonPoint lp = poitems.get(position-1).getLatLonPoint();
				LatLng la2 = new LatLng(lp.getLatitude(), lp.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(la2), mAnimationDuration, null);
			}
			
		}
	    animating = true;
	}
	
	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocode within 200 metres of the point. The progress bar stays visible until the
		// list refresh in the callbacks hides it.
		query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Searches POIs around the given point.
	 */
	protected void doSearchQuery(LatLonPoint latLonPoint) {	
		String cityCode = getPosition().getCityCode();
		if(cityCode==null) cityCode="";
		// The empty keyword marks this as a nearby search, and onPoiSearched turns that into
		// searchkey false. A null city code becomes an empty string.
		poiquery = new PoiSearch.Query("", "\u4f4f\u5b85|\u751f\u6d3b", cityCode);
		poiquery.setPageSize(40);
		poiquery.setPageNum(0);
		// Up to 40 results on the first page, limited to 1000 metres around the camera centre.
		PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(latLonPoint,1000);
		// A single PoiSearch is created and reused, and only its query and bound change.
		if (poiSearch == null) {
			poiSearch = new PoiSearch(this, poiquery);	
		}else{
			poiSearch.setQuery(poiquery);
		}
		poiSearch.setBound(searchBound);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	/**
	 * Searches POIs by the entered keyword.
	 */
	protected void doSearchQuery() {
		// A blank keyword starts nothing, so the progress bar that onEditorAction shows afterwards
		// is not hidden by any callback.
		if(!isNull(keyword)){
			String cityCode = getPosition().getCityCode();
			if(cityCode==null) cityCode="";
			poiquery = new PoiSearch.Query(keyword,"",cityCode);
			poiquery.setPageSize(20);
			poiquery.setPageNum(0);
			if (poiSearch == null) {
				poiSearch = new PoiSearch(this, poiquery);
			}else{
				poiSearch.setQuery(poiquery);
			}
			// Clears the radius bound left by a nearby search, so keyword results are not tied to
			// the camera area.
			poiSearch.setBound(null);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are not passed to the base class.
		if(resultCode == RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
			case 9:	
				showProgressDialog("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247");		
				break;
			case 133: // save_workgroup_position
				showProgressDialog("\u8bf7\u7a0d\u540e");		
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
			case 9:
				cancelProgressDialog();
				break;
			case 133: // save_workgroup_position
				cancelProgressDialog();		
				break;
		}
	}
	/**
	 * The success path copies the sent params, not the response, into teamgroup. It stores the
	 * group locally under the current user's id and returns the values as lat, lng and location,
	 * which are different keys from the confirm button's save_ keys.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
		switch (httpRequest.getId()) {
			case 133: // save_workgroup_position
				HashMap<String,String> map = httpRequest.getParams();
				String save_lat = map.get("lat");
				String save_lng = map.get("lng");
				String save_location = map.get("location");
				teamgroup.setlat(save_lat);
				teamgroup.setlng(save_lng);
				teamgroup.setlocation(save_location);
				mGroupClient.update(teamgroup, getCurrentUser().getId());
				mIntent.putExtra("lat", save_lat);
				mIntent.putExtra("lng", save_lng);
				mIntent.putExtra("location", save_location);
				setResult(RESULT_OK, mIntent);
				finish();
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {		
		switch (httpRequest.getId()) {
			case 133: // save_workgroup_position
				// The activity stays open on failure, so the user can pick again.
				ToastUtils.showLongToast(mappContext, baseResult.getMsg());				
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// A stop caused by a code-driven move only clears the flag. A user-driven stop records the
		// new centre, clears both ready flags and starts both lookups, and their callbacks may
		// arrive in either order.
		if(!animating){
			latlng = new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude);
			LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);
			log_w("latitude = "+cameraPosition.target.latitude +". lon = "+cameraPosition.target.longitude);
			addressgetd =false;
			poigetd = false;
			getAddress(latLonPoint);
			doSearchQuery(latLonPoint);
		}
		animating = false;
	}

	@Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		log_w("onRegeocodeSearched  rCode="+rCode);
       	if (rCode == 1000) {
	        // Only rCode 1000 is processed, and a result whose query is not the latest is dropped.
	        // addressloc is reused after its first creation, so the adapter keeps seeing the same
	        // object.
	        if (result != null && result.getRegeocodeQuery().equals(query)) {
	            address = result.getRegeocodeAddress().getFormatAddress(); 
	            if(addressloc==null){
                	addressloc = new AddressLoc(query.getPoint(),address);
                }else{
                	addressloc.setLatLng(query.getPoint());
                	addressloc.setAddress(address);
                }
	            addressgetd = true;
	            // This is the second of the two places that refresh the list and runs only if the
	            // POI search already finished. The first refresh builds the adapter; later ones
	            // reset the selection to row 0 and reload the data.
	            if(poigetd&&addressgetd){
	    			progressbar.setVisibility(View.GONE);
	    			if(adapter==null){
	                	adapter = new PoiplaceAdapter(this, poitems,addressloc,listview);
	    				listview.setAdapter(adapter);
	    			}else{
	    				adapter.setsearched(searchkey);
	    				select_position = 0;
	    				adapter.setselectpos(select_position);
	    				adapter.setListData(poitems);
	    				adapter.setAddressData(addressloc);
	    				adapter.notifyDataSetChanged();
	    				listview.setSelection(0);
	    			}
	    		}
		    }
	    }
	}

	@Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {}

	@Override
    public void onPoiItemSearched(PoiItem item, int rCode) {}

	@Override
    public void onPoiSearched(PoiResult result, int rCode) {	
		log_w("onPoiSearched  rCode="+rCode);
		// poigetd becomes true even for failed or stale searches, so a later reverse geocode can
		// refresh the list with the previous poitems.
		poigetd = true;
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
            	// Any non-null result with a query closes the dialog, even one belonging to an
            	// older query.
            	cancelProgressDialog();
                if (result.getQuery().equals(poiquery)) {// only handle the latest query
                	if(!isNull(poiquery.getQueryString())){
                	    // A keyword search with no hits keeps the previous list and mode and only
                	    // shows a toast.
                	    if(result.getPois()==null||result.getPois().size()==0){
	               		    progressbar.setVisibility(View.GONE);
	               		    ToastUtils.showLongToastRes(mappContext, R.string.no_search_result);
	               	        return;
	               	    }	               	
                	    searchkey = true;
                	}else{
                		searchkey = false;
                	}	                	
                    poiResult = result;
                    poitems = poiResult.getPois();
                    if(poigetd&&addressgetd){
            			progressbar.setVisibility(View.GONE);
            			if(adapter==null){
                        	adapter = new PoiplaceAdapter(this, poitems,addressloc,listview);
            				listview.setAdapter(adapter);
            			}else{
            				adapter.setsearched(searchkey);
            				select_position = 0;
            				adapter.setselectpos(select_position);
            				adapter.setListData(poitems);
            				adapter.setAddressData(addressloc);
            				adapter.notifyDataSetChanged();
            				listview.setSelection(0);
            				// Keyword mode pans to the first hit and sets animating, so that
            				// camera stop does not start a nearby search that would replace the
            				// keyword results. This move happens only once the adapter exists.
            				if(searchkey && poitems.size()>0){
	            				LatLonPoint lp =poitems.get(0).getLatLonPoint();
	            				LatLng la = new LatLng(lp.getLatitude(), lp.getLongitude());
	                		    aMap.moveCamera(CameraUpdateFactory.changeLatLng(la));
	                		    animating = true;
            				}
            			}
            		}
                }
            }
        }else{
        	// On other codes, the progress bar is hidden only for the latest query.
        	if(result != null && result.getQuery() != null && result.getQuery().equals(poiquery)){
                progressbar.setVisibility(View.GONE);
        	}            
        }
    }

	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Both the search and go keys start a keyword search, and other actions are left to the
		// default handling by returning false.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH) 
				||(actionId == EditorInfo.IME_ACTION_GO)) { 
			keyword = v.getText().toString();
			// Blank input clears the field and hides the keyboard without searching, and the event
			// still counts as consumed.
			if(isNull(keyword)){
				mInputMethodManager.hideSoftInputFromWindow(sea_edit.getWindowToken(), 0);
				sea_edit.setText("");
				return true;
			}
			doSearchQuery();
			progressbar.setVisibility(View.VISIBLE);
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}		
	    return false;
    } 
}
