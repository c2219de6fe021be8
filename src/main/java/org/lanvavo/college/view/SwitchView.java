/*
 * Draws a rounded on/off track with a white knob and flips its state on each click, telling
 * OnStateChangedListener the new state. setOpened and setSwitch change only the picture and never
 * call the listener.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件：点击切换打开/关闭，切换后回调OnStateChangedListener
 */
public class SwitchView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean opened;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact size from the layout and caps the 50×30 dp default at any
		// AT_MOST limit.
		int w = resolveSize((int) (50 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(opened ? 0xFF4CD964 : 0xFFDDDDDD);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// The knob radius is r - 2, leaving a 2px rim; at 100×60 px the knob centres at x 30 when
		// off and x 70 when on.
		canvas.drawCircle(opened ? w - r : r, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Toggles only on finger up; returning true keeps the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	/** A tap (or a click from the keyboard or accessibility) toggles the switch. */
	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so isOpened() already returns the new value.
		setOpened(!opened);
		if (listener != null) {
			if (opened) {
				listener.toggleToOn(this);
			} else {
				listener.toggleToOff(this);
			}
		}
		return super.performClick();
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
		invalidate();
	}

	public void setSwitch(boolean opened) {
		setOpened(opened);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}
}
