/*
 * Downloads queued tasks one at a time on a background thread. Each task's URL is saved as a file
 * in the app file directory of the task's Fragment or Activity target, and results go back through
 * the task's Handler. addTask starts a new thread when there is none or its queue is empty, and
 * otherwise appends to the running thread's queue. The thread takes the head task while holding
 * the queue lock, downloads it, then removes it, and waits on the queue when it is empty. The
 * Handler gets what 0 with a progress fraction, what 1 when the file is there, what 3 after a stop
 * and what -1 on failure.
 */
package xtom.frame.download;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import xtom.frame.BaseManager;
import xtom.frame.util.FileUtil;

public class DownloadManager extends BaseManager {

	/**
	 * The single worker thread, replaced whenever addTask finds none or finds its queue empty.
	 */
	private DownloadThread thread = null;

	public DownloadManager(Context mContext) {
	}

	/**
	 * Clears pending tasks and ends the worker loop; a file already being fetched is stopped only
	 * by its task status.
	 */
	public void cancel() {
		if (thread != null) {
			thread.cancelAll();
		}
	}

	/**
	 * A task leaves the queue only after its download returns, so an empty queue means the worker
	 * is idle, and a fresh thread is started for this task.
	 */
	public void addTask(DownloadTask downloadTask) {
		if (thread == null || thread.queue.size() <= 0) {
			if (thread != null) {
				thread.cancelAll();
			}
			thread = new DownloadThread(downloadTask);
			thread.start();
		} else {
			thread.add(downloadTask);
		}
	}

	protected class DownloadThread extends Thread {

		private ArrayList<DownloadTask> queue = new ArrayList<DownloadTask>();

		/**
		 * Cleared only by cancelAll; run checks it once per pass.
		 */
		private boolean running = true;

		/**
		 * Set just before run waits, so add and cancelAll notify only when the thread is parked on
		 * the queue.
		 */
		private boolean waiting = false;

		public DownloadThread(DownloadTask downloadTask) {
			super();
			queue.add(downloadTask);
		}

		public void add(DownloadTask downloadTask) {
			queue.add(downloadTask);
			if (waiting) {
				waiting = false;
				synchronized (queue) {
					queue.notify();
				}
			}
		}

		public void cancelAll() {
			queue.clear();
			running = false;
			if (waiting) {
				waiting = false;
				synchronized (queue) {
					queue.notify();
				}
			}
		}

		/**
		 * The queue lock is held for the whole download, and the head task is removed only after
		 * downloadFile returns.
		 */
		public void run() {
			DownloadTask downloadTask;
			while (running) {
				synchronized (queue) {
					if (queue.size() > 0) {
						downloadTask = queue.get(0);
						downloadFile(downloadTask);
						queue.remove(downloadTask);
					} else {
						try {
							waiting = true;
							queue.wait();
						} catch (InterruptedException e) {
							waiting = false;
							log_w("Thread wait failed!!!");
						}
					}
				}
			}
		}

		/**
		 * Targets that are neither a Fragment nor an Activity are skipped, and no message is sent
		 * for them.
		 */
		private void downloadFile(DownloadTask downloadTask) {

			String basePath = "";
			// It's fragment
			if (downloadTask.getTarget() instanceof Fragment) {
				Activity activity = ((Fragment) downloadTask.getTarget())
						.getActivity();
				basePath = FileUtil.getFileDir(activity.getApplicationContext());
			}
			// Activity
			else if (downloadTask.getTarget() instanceof Activity) {
				basePath = FileUtil.getFileDir(((Activity) downloadTask.getTarget())
						.getApplicationContext());
			} else {
				return;
			}

			// make sure the download directory exists
			File file_path = new File(basePath);
			if (!file_path.exists()) {
				file_path.mkdir();
			}
			File file_download = new File(basePath, downloadTask.getFileName());

			downloadTask.setFilePath(file_download.getPath());

			// An existing file counts as done: what 1 is sent and nothing is fetched.
			if (file_download.exists()) {
				Message message = downloadTask.getHandler().obtainMessage();
				message.what = 1;
				downloadTask.getHandler().sendMessage(message);
				return;
			}

			int nowPosition = 0;

			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection connection;
			Message message;
			try {
				// Status 1 marks the start. A status of 2 is checked after connecting and after
				// each chunk; it becomes 3, the partial file is deleted and what 3 is sent.
				downloadTask.status = 1;
				connection = (HttpURLConnection) downloadTask.getUrl()
						.openConnection();
				// 设定连接超时
				connection.setConnectTimeout(8 * 1000);
				connection.connect();

				if (downloadTask.status == 2) {
					downloadTask.status = 3;
					message = downloadTask.getHandler().obtainMessage();
					message.what = 3;
					downloadTask.getHandler().sendMessage(message);
					connection.disconnect();
					return;
				}
				// 请求完整的资源大小
				is = connection.getInputStream();
				int filesize = connection.getContentLength();

				if (is != null) {

					byte[] temp = new byte[4096];
					int i;
					fos = new FileOutputStream(file_download);
					while ((i = is.read(temp)) != -1) {

						fos.write(temp, 0, i);
						nowPosition += i;
						// obtainMessage(0, obj) gives what 0 with a Float fraction; for example,
						// 4096 of 16384 bytes gives 0.25.
						message = downloadTask.getHandler().obtainMessage(0,
								((float) nowPosition / (float) filesize));
						downloadTask.getHandler().sendMessage(message);

						if (downloadTask.status == 2) {
							downloadTask.status = 3;

							is.close();
							fos.close();
							// 删除文件
							file_download.delete();
							connection.disconnect();
							message = downloadTask.getHandler().obtainMessage();
							message.what = 3;
							downloadTask.getHandler().sendMessage(message);
							return;
						}
					}
					message = downloadTask.getHandler().obtainMessage();
					message.what = 1;
					downloadTask.getHandler().sendMessage(message);
				}
				connection.disconnect();
			} catch (Exception e) {
				// Any failure deletes the partial file and sends what -1.
				file_download.delete();
				message = Message.obtain();
				message.what = -1;
				downloadTask.getHandler().sendMessage(message);
			}

			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

}
