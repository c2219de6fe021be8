package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Part of the small working replacement for LitePal (not served): an application that hands its
 * context to the store, and the store's context for callers.
 */
public class LitePalApplication extends Application {

	static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	/**
	 * Gives null until an instance is made, unlike LitePal, which throws then.
	 */
	public static Context getContext() {
		return sContext;
	}
}
