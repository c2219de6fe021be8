/*
 * Ring progress view. It draws a full background ring, then an arc for progress over max starting
 * at the top, then the whole-number percentage in the middle. setProgress clamps its value, and
 * setMax ignores values under 1.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条，中间显示百分比
 */
public class DonutProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int max = 100;
	private int progress;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		// Refusing zero and negative values keeps the divisions by max in onDraw defined.
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the width, and the arc box is inset by it. Width 120 gives a
		// stroke of 10 and a box from 10 to 110. Progress 25 of 100 then sweeps 90 degrees
		// clockwise from -90.
		float stroke = getWidth() / 12f;
		rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFDDDDDD);
		canvas.drawArc(rect, 0, 360, false, paint);
		paint.setColor(0xFF3399FF);
		canvas.drawArc(rect, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getHeight() / 5f);
		// Integer division truncates, so 1 of 3 shows 33%.
		canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
