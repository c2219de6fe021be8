/*
 * Crops a picture to a circle by painting it through a shader onto a new square bitmap;
 * toAvatarBitmap hands its picture on unchanged.
 */
package xtom.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtil {

	/** The largest centred circle of the picture, on a transparent square. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Shifts the picture so its centre lies under the circle: a 200×100 picture gives size 100
		// and a shift of −50, 0, so columns 50 to 149 show.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** An avatar is shown round. */
	public static Bitmap toAvatarBitmap(Bitmap bitmap) {
		return toRoundBitmap(bitmap);
	}
}
