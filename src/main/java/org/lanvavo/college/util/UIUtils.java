/*
 * Small view helpers: a blank-string test, a dp-to-pixel conversion using the system display
 * density, and a scaled video frame.
 */
package org.lanvavo.college.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * 界面小工具
 */
public class UIUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int dip2Px(int dp) {
		// Adding 0.5 before the cast rounds the result: 10 dp at density 2.75 gives 27.5, then 28.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** 视频缩略图, 缩放到 width x height; 取不到时为 null */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the returned bitmap is still
		// usable.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
