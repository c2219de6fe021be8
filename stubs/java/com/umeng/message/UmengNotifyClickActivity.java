package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Umeng push's notification-click screen (push is a service that can't be had here).
 * The push SDK hands the tapped message's intent to onMessage; here that is the intent that
 * started the screen, when it carries a message body.
 */
public class UmengNotifyClickActivity extends Activity {

	@Override
	protected void onPostCreate(android.os.Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("body")) {
			onMessage(intent);
		}
	}

	public void onMessage(Intent intent) {
	}
}
