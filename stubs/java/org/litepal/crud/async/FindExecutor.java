package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the small working replacement for LitePal (not served): runs a find on a background
 * thread and hands the row to the listener on the main thread.
 */
public class FindExecutor<T> {

	/**
	 * All finds queue on this one shared thread, whereas LitePal starts a new thread for each.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private final Callable<T> find;

	public FindExecutor(Callable<T> find) {
		this.find = find;
	}

	public void listen(final FindCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T found = null;
				try {
					found = find.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final T result = found;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onFinish(result);
					}
				});
			}
		});
	}
}
