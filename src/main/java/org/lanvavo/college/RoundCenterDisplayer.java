/*
 * Displays a loaded image centre-cropped to the target view's proportions, with rounded corners.
 * display always passes margin 0 and the radius given at construction. The bitmap is scaled to
 * cover the whole output, centred, and painted through a shader clipped by a rounded rectangle.
 */
package org.lanvavo.college;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆角显示图片, 按控件比例居中裁剪
 */
public class RoundCenterDisplayer implements BitmapDisplayer {
	/**
	 * Corner radius in pixels, used for both the x and the y radius.
	 */
	protected final int cornerRadius;

	public RoundCenterDisplayer(int cornerRadiusPixels) {
		this.cornerRadius = cornerRadiusPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(roundCenter(bitmap, imageAware.getWrappedView(), imageAware.getWidth(), imageAware.getHeight(), cornerRadius, 0));
	}

	/** 裁出与控件同比例的中间部分并画成圆角; margin 为四周留白 */
	protected static Bitmap roundCenter(Bitmap bitmap, View view, int width, int height, int radius, int margin) {
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		// An unknown view size (0 or negative) falls back to the bitmap's own size, giving scale 1
		// and no crop.
		if (width <= 0 || height <= 0) {
			width = bw;
			height = bh;
		}
		// The larger ratio makes the image cover the output: a 400x400 bitmap into 200x100 gives
		// scale max(0.5, 0.25) = 0.5, a 200x200 image.
		float scale = Math.max((float) width / bw, (float) height / bh);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// Centres the scaled image; in that example the offset is (0, -50), so the middle
		// 100-pixel band shows.
		m.postTranslate((width - bw * scale) / 2f, (height - bh * scale) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		// The margin insets the rectangle, leaving a transparent border of that width around the
		// rounded image.
		new Canvas(out).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
		return out;
	}
}
