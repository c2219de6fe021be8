/*
 * Holds the listener interface PhotoView calls on a confirmed single tap.
 */
package com.brirobex.photopicker.view.photoview;

import android.view.View;

/** PhotoView 的回调。 */
public class PhotoViewCallbacks {
	/** 点了图片 (不是双击), x、y 为点在视图中的位置。 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
