/*
 * Handles a tap on a push notification. The push library calls onMessage with an intent whose
 * "body" JSON holds an "extra" object with type, url and isVideo. Without a stored "password"
 * preference the user is sent to LoginActivity instead. Otherwise type "1" or "2" opens the video
 * or web info-stream screen with source_type "0" or "1", type "3" opens SchoolWebActivity and type
 * "4" opens CommonWebActivity, each given the url as "weburl". The title back button and the back
 * key both go to StartActivity and close this screen.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;

import xtom.frame.util.Prefs;

public class UMPushActivity extends UmengNotifyClickActivity {
	ImageButton button_title_left;
	boolean isPushFail = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout supplies the title bar with its back button. This screen stays visible when
		// the push type is unknown or the body cannot be parsed.
		setContentView(R.layout.activity_apps);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UMPushActivity.this, StartActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		String body = intent.getStringExtra("body");
		Log.i("UMPushActivity", "onMessage body :"+body);
		// Reads the saved "password" preference into phone. An empty value drops the message and
		// opens the login screen instead.
		String phone = Prefs.getString(this, "password");
		if (TextUtils.isEmpty(phone)) {
			Intent openActivity = new Intent(this, LoginActivity.class);
			startActivity(openActivity);
			this.finish();
			return;
		}
		JSONObject bodyJson = null;
		// Each field defaults to an empty string, so a missing key matches no branch instead of
		// causing a null comparison.
		String type = "";
		String weburl = "";
		String isVideo = "";
		try {
			bodyJson = new JSONObject(body);
			if(bodyJson!=null&&!bodyJson.isNull("extra")){
				JSONObject extraJson = bodyJson.getJSONObject("extra");
				if(!extraJson.isNull("type")){
					type = extraJson.getString("type");
				}
				if(!extraJson.isNull("url")){
					weburl = extraJson.getString("url");
				}
				if(!extraJson.isNull("isVideo")){
					isVideo = extraJson.getString("isVideo");
				}
				// For example, extra {"type":"2","isVideo":"1"} opens InfoStreamVideoActivity with
				// source_type "1". Any isVideo other than "1" gets the web screen.
				if("1".equals(type)){
					if("1".equals(isVideo)){//视频
						Intent openActivity = new Intent(this, InfoStreamVideoActivity.class);
						openActivity.putExtra("fromPushBackground", true);
						openActivity.putExtra("weburl", weburl);
						openActivity.putExtra("source_type", "0");
						startActivity(openActivity);
						this.finish();
					}else{
						Intent openActivity = new Intent(this, InfoStreamWebActivity.class);
						openActivity.putExtra("fromPushBackground", true);
						openActivity.putExtra("weburl", weburl);
						openActivity.putExtra("source_type", "0");
						startActivity(openActivity);
						this.finish();
					}
				}else if("2".equals(type)){
					if("1".equals(isVideo)){//视频
						Intent openActivity = new Intent(this, InfoStreamVideoActivity.class);
						openActivity.putExtra("fromPushBackground", true);
						openActivity.putExtra("weburl", weburl);
						openActivity.putExtra("source_type", "1");
						startActivity(openActivity);
						this.finish();
					}else{
						Intent openActivity = new Intent(this, InfoStreamWebActivity.class);
						openActivity.putExtra("fromPushBackground", true);
						openActivity.putExtra("weburl", weburl);
						openActivity.putExtra("source_type", "1");
						startActivity(openActivity);
						this.finish();
					}
				}else if("3".equals(type)){
					Intent openActivity = new Intent(this, SchoolWebActivity.class);
					openActivity.putExtra("from_notify", true);
					openActivity.putExtra("weburl", weburl);
					startActivity(openActivity);
					this.finish();
				}else if("4".equals(type)){
					Intent openActivity = new Intent(this, CommonWebActivity.class);
					openActivity.putExtra("frompush", true);
					openActivity.putExtra("weburl", weburl);
					startActivity(openActivity);
					this.finish();
				}
			}
		} catch (JSONException e) {
			// A malformed body is only logged; no screen is opened and this activity stays.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of the back key is taken over; every other key keeps the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(this, StartActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
