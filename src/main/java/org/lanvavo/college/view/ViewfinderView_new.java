/*
 * Paints a translucent band of width m around all edges and a white L-shaped mark at each inner
 * corner of the frame.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 名片识别的取景框：框外半透明遮罩，框的四角画白色边角
 */
public class ViewfinderView_new extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView_new(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// At 1200×600 px this gives m = 50, len = 100 and line = 12; line is never less than 2.
		int m = Math.min(w, h) / 12, len = m * 2, line = Math.max(2, m / 4);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, m, paint);
		canvas.drawRect(0, h - m, w, h, paint);
		// The left and right bands fill only the space between the top and bottom bands, so no
		// area is darkened twice.
		canvas.drawRect(0, m, m, h - m, paint);
		canvas.drawRect(w - m, m, w, h - m, paint);
		paint.setColor(0xFFFFFFFF);
		// Each row holds a corner's x and y, then the x and y directions that point into the
		// frame.
		int[][] corners = { { m, m, 1, 1 }, { w - m, m, -1, 1 }, { m, h - m, 1, -1 }, { w - m, h - m, -1, -1 } };
		for (int[] c : corners) {
			// min/max turn a negative direction into a valid rectangle: the top-right corner's
			// horizontal bar spans x 1050 to 1150.
			canvas.drawRect(Math.min(c[0], c[0] + c[2] * len), Math.min(c[1], c[1] + c[3] * line),
					Math.max(c[0], c[0] + c[2] * len), Math.max(c[1], c[1] + c[3] * line), paint);
			canvas.drawRect(Math.min(c[0], c[0] + c[2] * line), Math.min(c[1], c[1] + c[3] * len),
					Math.max(c[0], c[0] + c[2] * line), Math.max(c[1], c[1] + c[3] * len), paint);
		}
	}
}
