/*
 * Keeps ToastUtils' methods under this name and adds showShortToast, which passes its text to the
 * inherited showLongToast.
 */
package xtom.frame.util;

import android.content.Context;

/** Another name of ToastUtils that callers use. */
public class ToastUtil extends ToastUtils {

	/** ToastUtils.showLongToast is the short one. */
	public static void showShortToast(Context context, String text) {
		showLongToast(context, text);
	}
}
