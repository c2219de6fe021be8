/*
 * Appends text to log files in the app's file directory and deletes the main one. writeLog and
 * clearLog post messages to one background HandlerThread, so appending to and deleting the
 * fail_log.txt file run off the caller's thread, in the order they were posted. write_file_camera
 * and write_file_pb write straight away on the caller's thread to their own files. init must
 * supply a Context first; until then each file method does nothing.
 */
package org.lanvavo.college;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.RandomAccessFile;

import xtom.frame.util.FileUtil;

public class DingHandlerThread {
	public static final String FILENAME = "fail_log";
	private static Context globalContext;

	private static Handler handler;
	static {
		HandlerThread handlerThread = new HandlerThread("FileAgent");
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper()) {  
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					write_file((String) msg.obj);
					break;
				case 2:
					clear_file();
					break;
				default:
					break;
				}
			}
		};
	}

	public static void init(Context context) {
		globalContext = context;
	}

	public static void write_file(String msg) {
		if (globalContext != null) {
			String path = FileUtil.getFileDir(globalContext);
			try {
				File file = new File(path, FILENAME + ".txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				// Mode "rwd" writes file content through to storage on each write, and seeking to
				// the current length makes the write an append.
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				raf.seek(file.length());
				// getBytes uses the platform default charset.
				raf.write(msg.getBytes());
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void write_file_camera(String msg) {
		if (globalContext != null) {
			String path = FileUtil.getFileDir(globalContext);
			try {
				File file = new File(path,  "camera_fail_log.txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				raf.seek(file.length());
				raf.write(msg.getBytes());
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void write_file_pb(String msg) {
		if (globalContext != null) {
			String path = FileUtil.getFileDir(globalContext);
			try {
				File file = new File(path,  "pb_fail_log.txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				raf.seek(file.length());
				raf.write(msg.getBytes());
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clear_file() {
		if (globalContext != null) {
			String path = FileUtil.getFileDir(globalContext);
			try {
				File file = new File(path, FILENAME + ".txt");
				// After deletion the next write_file creates the file again, empty.
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeLog(Context context, String msg) {
		Message message = handler.obtainMessage();
		message.what = 1;
		message.obj = msg;
		handler.sendMessage(message);
	}

	public static void clearLog(Context context) {
		Message message = handler.obtainMessage();
		message.what = 2;
		handler.sendMessage(message);
	}
}
