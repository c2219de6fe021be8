/*
 * Shows the WiFi networks that are allowed for attendance near the user's current position.
 * getExras reads a JSON string of locations and an optional parcelable list of Wifi items. When
 * that list is missing or empty, onCreate builds it by parsing the JSON and keeping the "wifi"
 * entries of each location within range of the current position. WifiAdapter then renders the
 * shared WifiList. Tapping a row's connect view closes this screen and the location preview
 * screens and opens the system WiFi settings.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Position;

import xtom.frame.ActivityStack;
import xtom.frame.BaseListAdapter;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

/**
 * 签到预览WiFi界面
 *
 */
public class AttendancePreviewWiFiActivity extends BaseActivity
{
    private WifiAdapter mAdapter;

    /**
     * JSON text from the locationinfos extra; only parseWifiList reads its locations array.
     */
    private String wifiInfos;

    private ImageButton back;

    private Button right;

    private TextView title;

    /**
     * Shared by the parser and WifiAdapter; getExras replaces this initial list with the wifiarray
     * extra, which may be null.
     */
    private ArrayList<Wifi> WifiList = new ArrayList<>();

    private ListView listview;

    /**
     * Stays null when the current position's latitude or longitude cannot be parsed, and then no
     * location passes the range check, leaving the list empty.
     */
    private LatLng curLatlng;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_wifi_attendance_preview);
        super.onCreate(savedInstanceState);
        // A passed-in list is shown as is; only a null or empty one is rebuilt from the JSON,
        // after null is replaced with a fresh list so the adapter never receives null.
        if (WifiList == null || WifiList.isEmpty())
        {
            if (WifiList == null)
            {
                WifiList = new ArrayList<>();
            }
            parseWifiList();
        }
        listview = (ListView) findViewById(R.id.listview);
        mAdapter = new WifiAdapter(this, WifiList);
        listview.setAdapter(mAdapter);
    }

    private void parseWifiList()
    {
        Position position = getPosition();
        String lat = position.getLat();
        String lng = position.getLng();
        try
        {
            // A malformed coordinate leaves curLatlng null instead of failing the screen.
            curLatlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }
        catch (NumberFormatException e)
        {
            // do nothing
        }
        try
        {
            JSONObject jsonObject = new JSONObject(wifiInfos);
            JSONArray array = new JSONArray(jsonObject.getString("locations"));
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject linkage = array.getJSONObject(i);
                // signInTime and signOutTime hold this location's latitude and longitude strings.
                String signInTime = linkage.getString("latitude");
                String signOutTime = linkage.getString("longitude");
                String scope = linkage.getString("scope");
                if (curLatlng != null)
                {
                    LatLng allowWifiPoi = new LatLng(Double.parseDouble(signInTime), Double.parseDouble(signOutTime));
                    // Straight-line distance in metres between the current position and this
                    // location.
                    float distanceFromAllowWifi = AMapUtils.calculateLineDistance(curLatlng, allowWifiPoi);
                    try
                    {
                        // scope counts hundreds of metres. With scope "3", a location 250 m away
                        // passes (250 <= 300) and one 320 m away is skipped. A non-integer scope
                        // throws, is caught below, and drops only this location.
                        if (distanceFromAllowWifi <= Integer.parseInt(scope) * 100)
                        {
                            if(linkage.has("wifi"))
                            {
                                Object wifiObj = linkage.get("wifi");
                                // Only an array under "wifi" contributes entries; a value of any
                                // other type is ignored.
                                if(wifiObj instanceof JSONArray)
                                {
                                    JSONArray jsonArray = (JSONArray) wifiObj;
                                    for (int j = 0; j < jsonArray.length(); j++)
                                    {
                                        try
                                        {
                                            // A Wifi that fails to build from its object is
                                            // skipped, and the rest of the array is still read.
                                            Wifi m_wifi = new Wifi(jsonArray.getJSONObject(j));
                                            WifiList.add(m_wifi);
                                        }
                                        catch (RequestException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // 如果不是整数则不计入
                    }
                }

            }

        }
        catch (JSONException e1)
        {
            // A JSON error ends parsing early, but entries already added stay in WifiList.
            e1.printStackTrace();
        }
    }

    @Override
    protected boolean onKeyBack()
    {
        return false;
    }

    @Override
    protected boolean onKeyMenu()
    {
        return false;
    }

    @Override
    protected void findView()
    {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
    }

    @Override
    protected void getExras()
    {
        wifiInfos = getIntent().getStringExtra("locationinfos");
        WifiList = getIntent().getParcelableArrayListExtra("wifiarray");
    }

    @Override
    protected void setListener()
    {
        title.setText(R.string.attendance_sign_wifi_preview);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The title bar's right button is hidden but keeps its space, since INVISIBLE is used
        // rather than GONE.
        right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest r)
    {

    }

    @Override
    protected void callAfterDataBack(HttpRequest r)
    {

    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult result)
    {

    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult result)
    {

    }

    /**
     * Renders Wifi items as rows showing SSID and MAC, each with its own connect action.
     */
    class WifiAdapter extends BaseListAdapter
    {
        private List<Wifi> wifiList;

        private Context mContext;

        public WifiAdapter(Context mContext, List<Wifi> wifiList)
        {
            this.wifiList = wifiList;
            this.mContext = mContext;
        }

        @Override
        public int getCount()
        {
            // Needs a non-null list; onCreate replaces a null list before it creates the adapter.
            return wifiList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return wifiList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, so convertView is never reused and each row
            // gets its own holder and listener.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_attendace_preview_wifi_item, null);

            ViewHolder viewHolder = new ViewHolder();
            findView(viewHolder, convertView);
            convertView.setTag(R.id.TAG, viewHolder);
            Wifi wifi = (Wifi) getItem(position);
            viewHolder.name.setText(wifi.ssid);
            viewHolder.mac.setText(wifi.mac);
            viewHolder.connect.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any open location preview screens and this one are finished before the
                    // system WiFi settings open, which removes them from the back stack so leaving
                    // the settings does not return to them.
                    ActivityStack.finishActivitiesOf(AttendancePreviewLocationActivity.class);
                    finish();
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    AttendancePreviewWiFiActivity.this.rightInLeftOut();
                }
            });
            return convertView;
        }

        private void findView(ViewHolder viewHolder, View view)
        {
            viewHolder.name = (TextView) view.findViewById(R.id.wifi_name);
            viewHolder.mac = (TextView) view.findViewById(R.id.wifi_mac);
            viewHolder.connect = (TextView) view.findViewById(R.id.connect);
        }

        class ViewHolder
        {
            TextView name;

            TextView mac;

            TextView connect;
        }
    }

}
