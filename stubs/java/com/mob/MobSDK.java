package com.mob;

import android.content.Context;

/** Stand-in for MobSDK set-up (share and link services that can't be had here): does nothing. */
public class MobSDK {
	public static void init(Context context, String appKey, String appSecret) {
	}
}
