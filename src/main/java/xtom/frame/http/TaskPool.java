/*
 * Lazily builds one shared fixed pool of five worker threads. execute queues each task there, and
 * tasks beyond five wait until a thread is free.
 */
package xtom.frame.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads that run server calls and other background work, shared by the whole app. */
public class TaskPool {

	private static TaskPool instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	/**
	 * Synchronized so two first callers can't each build a pool.
	 */
	public static synchronized TaskPool getInstance() {
		if (instance == null) {
			instance = new TaskPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
