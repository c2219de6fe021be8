/*
 * Shows one message at a time by adding a TextView to the activity's decor view and removing it
 * after a delay. The static current view and the shared main-thread handler tie every instance
 * together: show first cancels whatever is up and its pending removal, then adds the new view and
 * schedules its own removal.
 */
package xtom.frame.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A toast drawn in the activity's own window, for when the system may not show toasts: a text
 * in the middle of the screen that goes after 3.5 s (duration 1) or 2 s (duration 0). One shows
 * at a time.
 */
public class CustomToast {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static TextView current;

	private final Context context;
	private final String text;
	private final int duration;

	private CustomToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static CustomToast makeText(Context context, String text, int duration) {
		return new CustomToast(context, text, duration);
	}

	public void show() {
		cancel();
		// Only an activity has a window to draw in; any other context shows nothing, though the
		// earlier toast is still gone.
		if (!(context instanceof Activity)) {
			return;
		}
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(0xCC000000);
		view.setPadding(30, 20, 30, 20);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(view, params);
		current = view;
		// Duration 1 stays 3.5 s; every other value, 0 included, stays 2 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cancel();
			}
		}, duration == 1 ? 3500 : 2000);
	}

	public static void cancel() {
		// Drops every pending callback on the shared handler, so an earlier toast's timer can't
		// remove the new view early.
		handler.removeCallbacksAndMessages(null);
		if (current != null && current.getParent() != null) {
			((ViewGroup) current.getParent()).removeView(current);
		}
		current = null;
	}
}
