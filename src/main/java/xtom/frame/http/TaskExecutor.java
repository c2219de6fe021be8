/*
 * Runs HTTP requests off the calling thread and reports their progress back on a Looper thread
 * through a TaskCallback. execute2 records each request in a shared task list and hands a
 * TaskRunnable to TaskPool, or, when there is no network, to a plain thread if a cache entry
 * exists for the request. The runnable signs parameters for certain hosts, posts a pre-execute
 * message, runs the request with retries, and posts one success or failure message, which
 * TaskHandler turns into callback calls. The task list also acts as a live flag: reset() nulls it,
 * and workers that see null send no result.
 */
package xtom.frame.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brirobex.ddjni.JniUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lanvavo.college.DingHandlerThread;

import xtom.frame.BaseManager;
import xtom.frame.NetConfig;
import xtom.frame.TokenManager;
import xtom.frame.exception.HttpException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.RandomUtils;

public class TaskExecutor extends BaseManager {

	/**
	 * Requests accepted but not yet finished, guarded by synchronized on this executor; null means
	 * nothing was ever added or reset() ran, and workers then send no results.
	 */
	private ArrayList<HttpRequest> tasks;
	/**
	 * Read on the handler's thread at dispatch time, so a callback set or cleared after submitting
	 * still decides who hears about the result.
	 */
	private TaskCallback callback;
	private TaskHandler handler;
	private Context appContext;
	private boolean flowEnabled = false;

	/**
	 * Binds the handler to the creating thread's Looper so callbacks run where the executor was
	 * built, falling back to the main Looper for threads without one; only the application context
	 * is kept, so pending work does not hold an Activity.
	 */
	public TaskExecutor(Context context) {
		// 如果在Thread里面创建新的Handler，必须指明Looper
		Looper looper = Looper.myLooper();

		if (looper != null) {
			handler = new TaskHandler(this, looper);
		} else {
			Looper mainLopper = Looper.getMainLooper();
			if (mainLopper != null) {
				handler = new TaskHandler(this, mainLopper);
			} else {
				handler = null;
			}
		}

		appContext = context.getApplicationContext();
	}

	/**
	 * Builds the same handler and context as the one-argument constructor.
	 */
	public TaskExecutor(Context context, int looper_delay) {
		// 如果在Thread里面创建新的Handler，必须指明Looper
		Looper looper = Looper.myLooper();
		if (looper != null) {
			handler = new TaskHandler(this, looper);
		} else {
			Looper mainLopper = Looper.getMainLooper();
			if (mainLopper != null) {
				handler = new TaskHandler(this, mainLopper);
			} else {
				handler = null;
			}
		}

		appContext = context.getApplicationContext();
	}

	// 线程池
	public void execute2(HttpRequest task) {
		// With a connection the task goes to the pool; without one, only a non-upload request with
		// a cache entry for its path, params and current user is still run, on a new thread.
		if (isNetworkAvailable()) {
			// Same lock as reset() and the workers' completion blocks, so a task cannot be added
			// while the list is being cleared or a worker is removing from it.
			synchronized (this) {
				if (tasks == null) {
					tasks = new ArrayList<HttpRequest>();
				}
				// Listed before a worker can take it, so the worker's remove always finds it.
				tasks.add(task);
				TaskRunnable runnable = new TaskRunnable(task);
				TaskPool.getInstance().execute(runnable);
			}
		} else {

			// Requests with files are never looked up in the cache, so an upload goes straight to
			// the failure path.
			if (task.getFiles() == null) {
				String userId = Prefs.getString(appContext, "now_user_id");
				if (HttpUtil.hasCache(task.getPath(), task.getParams(), userId)) {
					synchronized (this) {
						if (tasks == null) {
							tasks = new ArrayList<HttpRequest>();
						}
						tasks.add(task);
						TaskRunnable runnable = new TaskRunnable(task);
						// A plain thread rather than TaskPool, but the task is still listed, so
						// isIdle and reset treat it like a pooled one.
						Thread t = new Thread(runnable);
						t.start();
						return;
					}
				}
			}

			// Reported synchronously on the caller's thread with onPostExecute before
			// onExecuteFailed, the reverse of TaskHandler's order, and cause -4, which matches
			// none of TaskHandler's codes.
			if (callback != null) {
				callback.onPostExecute(this, task);
				callback.onExecuteFailed(this, task, -4);
			}
		}
	}

	/**
	 * Read without the lock, so it is only a snapshot; it is true after reset() as well as when
	 * every task has finished.
	 */
	public boolean isIdle() {
		return tasks == null || tasks.size() == 0;
	}

	/**
	 * Stops delivery rather than work: running requests continue, but they find tasks null and
	 * skip their final message, and any message already queued meets a null callback.
	 */
	public synchronized void reset() {
		this.callback = null;
		this.tasks = null;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isAvailable());
	}

	public void setFlowEnabled(boolean enabled) {
		flowEnabled = enabled;
	}

	public TaskCallback getCallback() {
		return callback;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	/**
	 * Message payload pairing a request with its parsed result; one instance is used from the
	 * pre-execute message through the final one.
	 */
	private class TaskResult<Task, Result> {
		private Task task;
		private Result result;

		/**
		 * Returns this so the success path can fill both fields and assign the payload in one
		 * expression.
		 */
		public TaskResult<Task, Result> with(Task task, Result result) {
			this.setTask(task);
			this.setResult(result);

			return this;
		}

		public void setTask(Task task) {
			this.task = task;
		}

		public void setResult(Result result) {
			this.result = result;
		}

		public Task getTask() {
			return task;
		}

		public Result getResult() {
			return result;
		}
	}

	/**
	 * Mutates and returns the given map: adds timestamp, a 16-character nonce and appfrom, then
	 * stores a lowercase sign computed by JniUtils from the key-sorted key=value string and the
	 * given type.
	 */
	public HashMap<String, String> signParams(HashMap<String, String> map, int type) {
		StringBuilder signBuilder = new StringBuilder();

		String nonce = RandomUtils.randomString(16);

		String timestamp = String.valueOf(System.currentTimeMillis());
		// Keeping the first 10 digits of a 13-digit millisecond count gives whole seconds, e.g.
		// 1234567890123 becomes 1234567890.
		if (timestamp.length() > 10) {// 取10位
			timestamp = timestamp.substring(0, 10);
		}

		map.put("timestamp", timestamp);
		map.put("nonce", nonce);
		map.put("appfrom", "dingxueyuan");

		Set<Map.Entry<String, String>> entrySet;
		List<Map.Entry<String, String>> entryList;
		if (map != null && !map.isEmpty()) {
			try {
				entrySet = map.entrySet();
				entryList = new ArrayList<Map.Entry<String, String>>(entrySet);
				// Sorting by key makes the signed string independent of HashMap iteration order.
				Collections.sort(entryList, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						return compareEntries((Map.Entry) lhs, (Map.Entry) rhs);
					}

					public int compareEntries(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
						String ls = lhs.getKey();
						String rs = rhs.getKey();
						return ls.compareTo(rs);
					}
				});

				for (Map.Entry<String, String> stringStringEntry : entryList) {
					String value = stringStringEntry.getValue();
					// Null or empty values are left out of the signed string but stay in the map;
					// keys a=1, b=2 and an empty c add a=1&b=2& to the builder.
					if (value != null && value.length() > 0) {
						String key = stringStringEntry.getKey();
						signBuilder.append(key + "=");
						signBuilder.append(value);
						signBuilder.append("&");
					}

				}
			} catch (Exception e) {
				;
			}
		}
		// Removes the & the loop appends after the last pair.
		signBuilder.deleteCharAt(signBuilder.length() - 1);// remove the last
															// &
		JniUtils.a(appContext);
		String sign = JniUtils.getJniMd5String2(signBuilder.toString() , type);

		// sign is put into the map after the string was built, so it is not part of what is
		// signed.
		sign = sign.toLowerCase();
		map.put("sign", sign);

		return map;
	}

	/**
	 * Does all network work for one request on a worker thread; everything it reports goes through
	 * handler messages.
	 */
	private class TaskRunnable implements Runnable {
		private HttpRequest request;

		public TaskRunnable(HttpRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			TaskResult<HttpRequest, Object> taskResult = new TaskResult<HttpRequest, Object>();
			String path = request.getPath();
			// Only requests to these hosts are signed, with type 1. The params map is changed
			// once, before the first send, so retries, which re-enter performTask and not run,
			// reuse the same sign.
			if (path != null && (path.startsWith("http://metrics.example/") || path.startsWith("http://metrics.example/") || path.startsWith("https://geo.example/"))) {
				signParams(request.getParams(), 1);
			}
			taskResult.setTask(request);
			// Queued before the request starts, so onPreExecute reaches the handler ahead of the
			// final message from the same worker.
			postPreExecute(taskResult);
			// One Message carries through all retries and only the last outcome is sent, so at
			// most one final message goes out per request.
			Message message = handler.obtainMessage();
			performTask(taskResult, message);
		}

		private void postPreExecute(TaskResult<HttpRequest, Object> taskResult) {
			Message message = handler.obtainMessage();
			message.what = TaskHandler.PRE_EXECULTE;
			message.obj = taskResult;
			handler.sendMessage(message);
		}

		private void performTask(TaskResult<HttpRequest, Object> taskResult, Message message) {
			// 执行请求，并把结果发送到Handler
				
			HttpRequest task = taskResult.getTask();

			log_d("Do task !!!Try " + (task.getTryTimes() + 1));
			log_d("The Task Description: " + task.getDescription());

			// A null list means reset() ran, and the request is then not sent at all.
			if (tasks != null) {
				try {
					Object result;
					if (task.getFiles() == null) {
						// 传递用户ID
						String userId = Prefs.getString(appContext, "now_user_id");

						// The user id from preferences goes with the request under the same key
						// execute2 uses for its offline cache check.
						result = task.parse(HttpUtil.postJson(task.getPath(), task.getParams(), NetConfig.encoding, userId));
					} else {
						// file is't not null .. must be upload
						result = task.parse(HttpUtil.uploadJson(task.getPath(), task.getFiles(), task.getParams(), NetConfig.encoding));
					}
					// Re-checked under the lock because reset() may have run while the request was
					// in flight; removing and sending together keeps them from interleaving with
					// reset().
					synchronized (TaskExecutor.this) {
						if (tasks != null) {
							message.obj = taskResult.with(task, result);
							message.what = TaskHandler.EXECUTE_SUCCESS;
							// 完成，这个时候需要从任务列表中删除
							tasks.remove(task);
							handler.sendMessage(message);

							if (task.getParams() != null) {
								// A successful request carrying a token refreshes the TokenManager
								// time after the success message is queued.
								if (task.getParams().containsKey("token")) {
									TokenManager.getInstance().setTokenTime(System.currentTimeMillis());
								}
							}
						}
					}
				} catch (HttpException e) {
					// Only HttpException and RequestException are retried; any other exception
					// leaves run() with no final message sent.
					String msg = e.toString();
					retryOrFail(task, TaskHandler.HTTP_FAILED, message, taskResult, msg);
				} catch (RequestException e) {
					String msg = e.toString();
					retryOrFail(task, TaskHandler.PARSE_FAILED, message, taskResult, msg);
				}
			}

		}

		/**
		 * Retries recurse on the same worker thread with the same Message until the try count
		 * reaches NetConfig.retryTimes. Only the final failure is sent and logged.
		 */
		private void retryOrFail(HttpRequest task, int tag, Message message, TaskResult<HttpRequest, Object> taskResult, String errelog) {
			// The count is raised before the check, so with retryTimes 3 there are three attempts:
			// the first two failures bring it to 1 and 2 and retry, and the third reaches 3 and is
			// reported.
			task.setTryTimes(task.getTryTimes() + 1);
			log_d("tryAgain  ---");
			if (tasks != null) {
				if (task.getTryTimes() >= NetConfig.retryTimes) {
					synchronized (TaskExecutor.this) {
						if (tasks != null) {
							message.what = tag;
							message.obj = taskResult;
							tasks.remove(task);
							handler.sendMessage(message);
						}
					}
					// Written whenever tasks was non-null at the outer check, even if reset() then
					// suppressed the message.
					writeErrorLog(errelog);
				} else {
					log_e("haha tryAgain");
					performTask(taskResult, message);
				}
			}
		}

		/**
		 * Builds one line for DingHandlerThread.write_file: time and URL, then either the error
		 * text with network type, a local IPv4 address and the resolved address of server.example,
		 * or a note that no network was available.
		 */
		private void writeErrorLog(String errmsg) {
			String url = request.getPath();
			String date = currentTimeString();
			String type = null;
			String ip = null;
			String mmzzbip = null;

			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			boolean isNwt = false;
			if (networkInfo != null) {
				isNwt = networkInfo.isAvailable();
			}

			if (isNwt) {
				int typeInt = networkInfo.getType();
				// Types other than mobile and wifi are written as their number.
				if (typeInt == ConnectivityManager.TYPE_MOBILE) {
					type = "mobile";
				} else if (typeInt == ConnectivityManager.TYPE_WIFI) {
					type = "wifi";
				} else {
					type = "" + typeInt;
				}

				try {
					// The break leaves only the inner loop, so ip ends as the first non-loopback
					// IPv4 address of the last interface that has one.
					for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration.hasMoreElements();) {
						NetworkInterface intf = mEnumeration.nextElement();
						for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIPAddr.nextElement();
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								ip = inetAddress.getHostAddress();
								break;
							}
						}
					}
				} catch (SocketException ex) {
					// 取不到本机IP时保留已取到的值
				}

				// The lookup runs on the worker thread after the failure message was sent, so a
				// slow answer holds the pool thread but not the callback.
				mmzzbip = "get_mmzzbip_error";
				InetAddress mmzzbInetAddress;
				try {
					mmzzbInetAddress = InetAddress.getByName("server.example");
					mmzzbip = mmzzbInetAddress.getHostAddress();
				} catch (UnknownHostException e) {
					// 解析失败时保留错误标记
				}
			}

			String error = isNwt ? date + " -- " + url + "\r\n" + "errmsg =" + errmsg + ", type = " + type + ", ip =" + ip
					+ ", mmzzbip =" + mmzzbip + "\r\n" : date + " -- " + url + "  -- net not available" + " \r\n";

			DingHandlerThread.write_file(error);

		}
	}

	/**
	 * Static, holding the executor explicitly; the codes are negative, and the two failure codes
	 * are also the cause passed to onExecuteFailed.
	 */
	private static class TaskHandler extends Handler {
		public static final int PRE_EXECULTE = -5;
		public static final int EXECUTE_SUCCESS = -1;
		public static final int HTTP_FAILED = -2;
		public static final int PARSE_FAILED = -3;

		private TaskExecutor executor;

		public TaskHandler(TaskExecutor executor, Looper looper) {
			// 特别需要注明Looper
			super(looper);
			this.executor = executor;
		}

		private TaskCallback getCallback() {
			return executor.getCallback();
		}

		@Override
		public void handleMessage(Message msg) {
			// Fetched per message, so reset() or setCallback between send and dispatch decides
			// who, if anyone, is told.
			TaskCallback callback = getCallback();
			if (callback != null) {
				@SuppressWarnings("unchecked")
				TaskResult<HttpRequest, Object> taskResult = (TaskResult<HttpRequest, Object>) msg.obj;
				switch (msg.what) {
				case PRE_EXECULTE:
					callback.onPreExecute(executor, taskResult.getTask());
					break;
				// Every final outcome ends with onPostExecute after the success or failure call;
				// the pre-execute case does not.
				case EXECUTE_SUCCESS:
					callback.onExecuteSuccess(executor, taskResult.getTask(), taskResult.getResult());
					callback.onPostExecute(executor, taskResult.getTask());
					break;
				case HTTP_FAILED:
					callback.onExecuteFailed(executor, taskResult.getTask(), TaskHandler.HTTP_FAILED);
					callback.onPostExecute(executor, taskResult.getTask());
					break;
				case PARSE_FAILED:
					callback.onExecuteFailed(executor, taskResult.getTask(), TaskHandler.PARSE_FAILED);
					callback.onPostExecute(executor, taskResult.getTask());
					break;
				default:
					callback.onPostExecute(executor, taskResult.getTask());
					break;
				}
			}

			super.handleMessage(msg);
		}

	}

	/**
	 * Methods are called on the handler's Looper thread, except the no-network failure in
	 * execute2, which runs on the caller's thread.
	 */
	public interface TaskCallback {
		public void onPreExecute(TaskExecutor executor, HttpRequest task);

		public void onPostExecute(TaskExecutor executor, HttpRequest task);

		public void onExecuteSuccess(TaskExecutor executor, HttpRequest task, Object result);

		public void onExecuteFailed(TaskExecutor executor, HttpRequest task, int cause);
	}

	/**
	 * Formats local time. A new formatter on each call avoids sharing a
	 * SimpleDateFormat between threads.
	 */
	public static String currentTimeString() {
		Date date = new Date();
		SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = localFormat.format(date);
		return currentTime;

	}

}
