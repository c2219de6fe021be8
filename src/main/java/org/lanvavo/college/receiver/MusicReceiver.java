/*
 * Reacts to the "com.brirobex.audio.lay" broadcast by opening SchoolWebActivity on the url in the
 * weburl extra; other actions, and a null action, are ignored.
 */
package org.lanvavo.college.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.lanvavo.college.activity.SchoolWebActivity;

/**
 * 
 *	播放音频
 */
public class MusicReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.w("MusicReceiver", "onReceive action = " + action);
        //播放音乐
        if(action != null && action.equals("com.brirobex.audio.lay")){
        	String weburl = intent.getStringExtra("weburl");
        	Intent in = new Intent(context,SchoolWebActivity.class);
        	in.putExtra("weburl", weburl);
        	// NEW_TASK is needed to start an activity from a receiver context; the other flags let
        	// an existing SchoolWebActivity be reused rather than stacked.
        	in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	context.startActivity(in);
        }
	}

}
