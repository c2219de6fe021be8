/*
 * Image-loader displayer that finds the largest crop with the given width-to-height ratio that
 * fits the bitmap, and hands that size to roundCenter with the inherited corner radius.
 */
package org.lanvavo.college.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import org.lanvavo.college.RoundCenterDisplayer;

/**
 * 圆角显示图片, 从中间裁出宽高比为 ratio 的部分
 */
public class RoundedCenterBitmapDisplayer extends RoundCenterDisplayer {
	private final float ratio;

	public RoundedCenterBitmapDisplayer(int cornerRadiusPixels, float ratio) {
		super(cornerRadiusPixels);
		this.ratio = ratio;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int width = bitmap.getWidth();
		int height = Math.round(width / ratio);
		// For a 400x300 bitmap with ratio 1, height 400 is too tall, so it becomes 300 and width
		// becomes 300. With ratio 2, the first guess of 400x200 already fits.
		if (height > bitmap.getHeight()) {
			height = bitmap.getHeight();
			width = Math.round(height * ratio);
		}
		imageAware.setImageBitmap(roundCenter(bitmap, imageAware.getWrappedView(), width, height, cornerRadius, 0));
	}
}
