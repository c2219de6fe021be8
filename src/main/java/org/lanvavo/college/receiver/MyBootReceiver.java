/*
 * Acts only on the boot-completed broadcast by starting the launch screen; any other action
 * returns without doing anything.
 */
package org.lanvavo.college.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.lanvavo.college.activity.StartActivity;

/**
 * Starts the app again once the device has booted. It is also the callback of a pinned group
 * shortcut, which needs nothing more than the broadcast being received.
 */
public class MyBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent start = new Intent(context, StartActivity.class);
			// A receiver's context is not an activity, so starting an activity from here needs a
			// new task.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
