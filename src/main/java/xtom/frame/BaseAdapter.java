/*
 * Adds nothing to XtomAdapter; the no-arg constructor leaves mContext null.
 */
package xtom.frame;

import android.content.Context;

/** Another name of XtomAdapter that adapters extend. */
public abstract class BaseAdapter extends XtomAdapter {

	public BaseAdapter() {
	}

	public BaseAdapter(Context context) {
		super(context);
	}
}
