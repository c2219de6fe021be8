/*
 * GridView that reports its full content height instead of scrolling, and draws a line along the
 * right and bottom edges of every child after the children are drawn.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 全展示、格子间画分隔线的GridView
 */
public class LineGridView extends GridView {

	private final Paint paint = new Paint();

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFE5E5E5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest int shifted right by two stays inside the size bits of a measure spec, so
		// the mode bits are untouched. With AT_MOST, every row gets measured, for example inside a
		// ScrollView.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
			canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
		}
	}
}
