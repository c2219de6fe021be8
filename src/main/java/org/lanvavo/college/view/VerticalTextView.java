/*
 * Lays its text out horizontally, using the height the parent offers as the line width, then draws
 * it turned 90° clockwise.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排显示的提示文字（旋转90度绘制）
 */
public class VerticalTextView extends TextView {

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Swaps the width and height specs, then swaps the result back: a 40×200 slot lays the
		// text out 200 wide and 40 tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getWidth(), 0);
		// Moving the origin to the right edge first keeps the rotated text inside the view; the
		// lines read top to bottom.
		canvas.rotate(90);
		getLayout().draw(canvas);
		canvas.restore();
	}
}
