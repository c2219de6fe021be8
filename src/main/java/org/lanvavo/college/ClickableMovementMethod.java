/*
 * Routes taps on a TextView's text to clickable spans, giving ClickableImageSpan spans priority
 * over plain ClickableSpan spans. On each down or up event the touch point is turned into a
 * character offset: a down selects the span found there and an up calls its onClick. Taps in the
 * horizontal band set through setMax_x are consumed without a click. Other actions, and taps on no
 * span, return false so the widget handles them.
 */
package org.lanvavo.college;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends LinkMovementMethod {
	/**
	 * One shared instance, created on the first getInstance call, so values given to setMax_x
	 * apply to every widget that uses it.
	 */
	private static ClickableMovementMethod sInstance;

	public static ClickableMovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new ClickableMovementMethod();
		return sInstance;
	}

	private int max_x = 0;
	private int max_x2 = 0;

	public void setMax_x(int max_x, int max_x2) {
		this.max_x = max_x;
		this.max_x2 = max_x2;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Touch coordinates are relative to the view; removing padding and adding scroll turns
			// them into layout coordinates, so getLineForVertical and getOffsetForHorizontal hit
			// the right character.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			// A touch left of max_x2 that maps to the same offset as max_x skips the plain-span
			// lookup, so only image spans can answer it.
			boolean up_touch = (x < max_x2 && off == layout.getOffsetForHorizontal(line, max_x));
			ClickableSpan[] link = null;
			if (!(up_touch)) {
				 link = buffer.getSpans(off, off, ClickableSpan.class);
			}
			ClickableImageSpan[] link1 = buffer.getSpans(off, off,ClickableImageSpan.class);

			if (link1.length != 0) {

				if (action == MotionEvent.ACTION_UP) {
					// An up strictly between max_x2 and max_x is consumed without calling onClick.
					if (x < max_x && x > max_x2) {
						return true;
					}
					if (link1.length > 1) {
						// When two image spans cover the offset, the one whose end lies further on
						// wins, both for the click and for the down selection below.
						if (buffer.getSpanEnd(link1[1]) > buffer
								.getSpanEnd(link1[0])) {
							link1[1].onClick(widget);
						} else {
							link1[0].onClick(widget);
						}
					} else {
						link1[0].onClick(widget);
					}

				} else if (action == MotionEvent.ACTION_DOWN) {
					if (link1.length > 1) {
						if (buffer.getSpanEnd(link1[1]) > buffer
								.getSpanEnd(link1[0])) {
							Selection.setSelection(buffer,
									buffer.getSpanEnd(link1[1]));
						} else {
							Selection.setSelection(buffer,
									buffer.getSpanEnd(link1[0]));
						}
					} else {
						Selection.setSelection(buffer,
								buffer.getSpanEnd(link1[0]));
					}
				}
				return true;
			} else if (link != null && link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					if (x < max_x && x > max_x2) {
						return true;
					}
					Log.e("tag", "linkup==link.leag==>" + link.length+"<==>"+link1.length);
					// With several plain spans the second one in the array is clicked, while a
					// down selects the first.
					if (link.length > 1) {
						link[1].onClick(widget);
					} else {
						link[0].onClick(widget);
					}

				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
							buffer.getSpanEnd(link[0]));
				}
				return true;
			} else {
				// No span under the touch: the selection is cleared and false is returned.
				Selection.removeSelection(buffer);
			}
		}
		return false;
	}
}
