/*
 * A chat-extension plugin that shows a sign-in icon and title, and on click opens the attendance
 * sign activity for the current conversation target while logging an analytics event. When that
 * activity returns RESULT_OK under this plugin's request code, the result's location title and
 * coordinates are read and passed, together with a static map image URL, to
 * LocationMessage.obtain. The fields context and targetId are not declared here, so they are
 * inherited from ProviderFromIPluginModule.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.message.LocationMessage;

import java.util.HashMap;

import org.lanvavo.college.R;
import org.lanvavo.college.attendance.AttendanceSignActionActivity;

public class QianDaoInputProvider extends ProviderFromIPluginModule {

    /**
     * Request code for the sign activity; onActivityResult acts only on results that carry this
     * value.
     */
    private int RESULT_LOCATION = 22;

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_qiandao);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.string_qiandao);
    }

    public void qiandao(RongExtension extension) {
        Intent intent = new Intent(context, AttendanceSignActionActivity.class);
        // The conversation target id is sent under the key "group_id" for the sign activity to
        // read.
        intent.putExtra("group_id", targetId);

        // Starting through the extension routes the result back to this provider's
        // onActivityResult.
        extension.startActivityForPluginResult(intent, RESULT_LOCATION, this);


        HashMap<String,String> mapmap = new HashMap<>();
        mapmap.put("entry","workgroup_chat_630");
        MobclickAgent.onEvent(context,"workgroup_sign",mapmap);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        qiandao(extension);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both checks are needed: a cancelled sign activity or a result for another request code
        // is ignored.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == RESULT_LOCATION) {
            String title = data.getStringExtra("location");
            // Missing coordinate extras default to 0.
            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            LocationMessage.obtain(lat, lng, title, getMapUrl(lat, lng));
        }
    }

    /**
     * Longitude goes before latitude in the markers value; for example lat 30.5 and lng 114.3 give
     * "...0:114.3,30.5&key=...".
     */
    private Uri getMapUrl(double dLatitude, double dLongitude) {
        String url;
        url = "http://restapi.amap.com/v3/staticmap?zoom=13&size=250*150&markers=-1,http://static.example/images/pin.png,0:"
                + dLongitude + "," + dLatitude + "&key=YOUR_AMAP_KEY";

        return Uri.parse(url);
    }

}
