/*
 * Ticks on the main thread's Handler only between attaching and detaching, so a clock off screen
 * posts nothing.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A clock that shows the time (HH:mm:ss) and ticks each second while it is on screen. */
public class MyDigitalClock extends TextView {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			setText(format.format(new Date()));
			long now = System.currentTimeMillis();
			// Waits until the next whole second rather than a flat 1000 ms, so the text does not
			// drift; example: 400 ms past a second, it waits 600 ms.
			handler.postDelayed(this, 1000 - now % 1000);
		}
	};

	public MyDigitalClock(Context context) {
		super(context);
		setText(format.format(new Date()));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		tick.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending tick, which would otherwise keep posting itself and keep the view
		// referenced.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
