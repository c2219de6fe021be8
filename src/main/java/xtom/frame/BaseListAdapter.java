/*
 * Adds nothing to XtomAdapter; the no-arg constructor leaves mContext null.
 */
package xtom.frame;

import android.content.Context;

/** Another name of XtomAdapter that adapters extend. */
public abstract class BaseListAdapter extends XtomAdapter {

	public BaseListAdapter() {
	}

	public BaseListAdapter(Context context) {
		super(context);
	}
}
