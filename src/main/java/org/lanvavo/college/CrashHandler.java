/*
 * Installs one process-wide handler for uncaught exceptions. It appends each crash, with a header
 * line and stack trace, to crash_log.txt in an internal "crash" folder, then passes the exception
 * on to the handler that was installed before it.
 */
package org.lanvavo.college;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.lanvavo.college.util.BaseUtil;

/**
 * 未捕获异常处理: 把异常写入崩溃日志目录下的 crash_log.txt (之后由 RongCloudEvent 上传), 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The application context is kept, so this singleton holds no reference to an activity.
		this.context = context.getApplicationContext();
		// a second start of the app in the same process finds this handler already set: keep the one before it
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 崩溃日志目录 */
	public static String getCrashFileDir(Context context) {
		// The folder lives under the app's internal files directory and is created on demand by
		// whoever first asks for it.
		File dir = new File(context.getFilesDir(), "crash");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileWriter in append mode, so each crash adds to the file instead of replacing it.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(getCrashFileDir(context), "crash_log.txt"), true));
			// Header line: current time, device model, Android release and the crashing thread's
			// name, followed by the stack trace.
			pw.println(BaseUtil.getnowdaytimestr() + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// 写日志失败时仍交给系统处理
		}
		// Passing the exception to the earlier handler lets the usual crash handling still run; if
		// there was none, the exception ends here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
