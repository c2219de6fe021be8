package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the IM cloud replacement (io.rong is not served): the IM kit's event bus. A subscriber's
 * public one-argument methods named onEvent (posting thread), onEventMainThread,
 * onEventBackgroundThread or onEventAsync receive each posted event of their argument's type.
 */
public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Object> subscribers = new CopyOnWriteArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/**
	 * A repeat registration is ignored; the kit's EventBus throws instead.
	 */
	public void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public boolean isRegistered(Object subscriber) {
		return subscribers.contains(subscriber);
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		for (final Object s : subscribers) {
			for (final Method m : s.getClass().getMethods()) {
				if (!m.getName().startsWith("onEvent") || m.getParameterTypes().length != 1
						|| !m.getParameterTypes()[0].isInstance(event)) {
					continue;
				}
				Runnable call = new Runnable() {
					@Override
					public void run() {
						try {
							m.invoke(s, event);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							throw new RuntimeException(e.getCause());
						}
					}
				};
				switch (m.getName()) {
				case "onEvent":
					call.run();
					break;
				case "onEventMainThread":
					if (Looper.myLooper() == Looper.getMainLooper()) {
						call.run();
					} else {
						main.post(call);
					}
					break;
				// Both run on one worker thread; the kit's EventBus runs background handlers
				// inline off the main thread, and async ones on a pool.
				case "onEventBackgroundThread":
				case "onEventAsync":
					background.execute(call);
					break;
				default:
					break;
				}
			}
		}
	}
}
