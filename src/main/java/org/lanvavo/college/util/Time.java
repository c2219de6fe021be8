/*
 * Countdown runnable meant for its own thread. Each second it posts a UI update that shows the
 * remaining count and disables again. When the loop ends it posts a reset that shows the send text
 * and makes again clickable.
 */
package org.lanvavo.college.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.college.R;

/**
 * 验证码重发倒计时 (在自己的线程里跑, 60 秒, 每秒更新界面); setNoRunable 提前结束
 */
public class Time implements Runnable {
	private static final int SECONDS = 60;
	private final Activity activity;
	private final TextView second, send, timeunit;
	private final View again;
	/**
	 * This field is volatile so that setNoRunable, called from another thread, is seen by the
	 * counting thread. The stop takes effect at the next loop check, up to one sleep later.
	 */
	private volatile boolean running = true;

	public Time(Activity activity, TextView second, TextView send, TextView timeunit, View again) {
		this.activity = activity;
		this.second = second;
		this.send = send;
		this.timeunit = timeunit;
		this.again = again;
	}

	public void setNoRunable() {
		running = false;
	}

	@Override
	public void run() {
		for (int left = SECONDS; left > 0 && running; left--) {
			// The posted Runnable runs later on the UI thread, so it needs its own final copy of
			// the count.
			final int n = left;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					second.setVisibility(View.VISIBLE);
					timeunit.setVisibility(View.VISIBLE);
					second.setText(String.valueOf(n));
					send.setVisibility(View.GONE);
					again.setClickable(false);
				}
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				second.setVisibility(View.GONE);
				timeunit.setVisibility(View.GONE);
				send.setVisibility(View.VISIBLE);
				send.setText(R.string.send_again);
				again.setClickable(true);
			}
		});
	}
}
