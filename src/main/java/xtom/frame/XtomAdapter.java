/*
 * Holds an optional context along with the string and logging helpers its subclasses share.
 */
package xtom.frame;

import android.content.Context;

import xtom.frame.util.Logger;

/**
 * Base of the app's list adapters: the context they inflate and start screens with, the
 * empty-string check and logging under the adapter's own tag.
 */
public abstract class XtomAdapter extends android.widget.BaseAdapter {

	/**
	 * Stays null when the no-arg constructor is used, unless a subclass sets it.
	 */
	protected Context mContext;

	public XtomAdapter() {
	}

	public XtomAdapter(Context context) {
		this.mContext = context;
	}

	/** True for null or "" only. */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/** True for null, "" or the text "null" that the server sends for an empty field. */
	protected boolean isNull2(String str) {
		return isNull(str) || "null".equals(str);
	}

	protected void log_w(String msg) {
		// The tag is the runtime subclass's simple name.
		Logger.warn(getClass().getSimpleName(), msg);
	}
}
