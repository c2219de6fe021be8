/*
 * Drives an app update through dialogs: a forced update can't be cancelled and offers only one
 * button, while an optional one lets the caller handle 以后再说. Choosing to update starts a download
 * whose outcome comes back through a main-thread Handler. On success the file's location is stored
 * in preferences, and install reads it back from there, so install can only find the package after
 * a download has finished.
 */
package org.lanvavo.college;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.lanvavo.college.entity.SysInitInfo;

import xtom.frame.download.DownloadManager;
import xtom.frame.download.DownloadTask;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 版本升级: 提示更新日志和安装包大小, 下载安装包 (xtom.frame.download), 下载完成后提示安装。
 * 下载记录 loadversion、saveappdir、saveappname、loadnewversionpath, 下次检测时直接提示安装。
 */
public class UpGrade {
	/** 本次运行是否还要提示可选更新 (提示一次后置 false) */
	public static boolean isCheckUpGrade = true;

	/**
	 * Dialogs are built on this context, and the download task gets it only when it is an
	 * Activity; lastVersion casts its application context to DingdingApplication.
	 */
	private final Context mContext;

	public UpGrade(Context context) {
		mContext = context;
	}

	/**
	 * A null log or size prints as empty; for example (null, "5M") gives a blank line, then 安装包大小:
	 * 5M.
	 */
	private String message(String log, String size) {
		return (log == null ? "" : log) + "\n安装包大小: " + (size == null ? "" : size);
	}

	/** 强制更新: 只能下载 */
	public void alertmust(String log, final String size, final String url) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本，需要更新后使用").setMessage(message(log, size)).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A forced update names the file after the last version in the init info,
						// not after a version passed in.
						download(url, lastVersion(), true, size);
					}
				}).show();
	}

	/** 强制更新, 安装包已下载: 只能安装 */
	public void alertmust_2(String log, String size) {
		new AlertDialog.Builder(mContext).setTitle("新版本已下载，需要安装后使用").setMessage(message(log, size)).setCancelable(false)
				.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						install();
					}
				}).show();
	}

	/** 可选更新: 下载或以后再说 */
	public void alert2(DialogInterface.OnClickListener cancel, String log, final String size, final String url, final String version) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage(message(log, size))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(url, version, false, size);
					}
				}).setNegativeButton("以后再说", cancel).show();
	}

	/** 可选更新, 安装包已下载: 安装或以后再说 */
	public void alert3(DialogInterface.OnClickListener install, DialogInterface.OnClickListener cancel, String log, String size, String url) {
		new AlertDialog.Builder(mContext).setTitle("新版本已下载").setMessage(message(log, size))
				.setPositiveButton("立即安装", install).setNegativeButton("以后再说", cancel).show();
	}

	/**
	 * Empty when there is no init info, which makes the file name college_.apk.
	 */
	private String lastVersion() {
		SysInitInfo info = ((DingdingApplication) mContext.getApplicationContext()).getSysInitInfo();
		return info == null ? "" : info.getSys_last_version();
	}

	private void download(String url, final String version, final boolean must, final String size) {
		URL aurl;
		try {
			// A malformed URL only shows a toast; nothing is downloaded or stored.
			aurl = new URL(url);
		} catch (MalformedURLException e) {
			ToastUtils.showLongToast(mContext, "下载地址错误");
			return;
		}
		// Version 2.1 gives college_2.1.apk in the app's file directory.
		final String name = "college_" + version + ".apk";
		final String dir = FileUtil.getFileDir(mContext.getApplicationContext());
		ToastUtils.showLongToast(mContext, "正在下载新版本...");
		// Runs on the main looper so the follow-up dialogs and toasts happen on the UI thread;
		// what 1 is handled as a finished download, -1 as a failure, and other values are ignored.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Stored before any prompt, because install and the next update check read
					// these keys.
					Prefs.putString(mContext, "loadversion", version);
					Prefs.putString(mContext, "saveappdir", dir);
					Prefs.putString(mContext, "saveappname", name);
					Prefs.putString(mContext, "loadnewversionpath", new File(dir, name).getPath());
					if (must) {
						alertmust_2("新版本已下载完成", size);
					} else {
						// The cancel listener is null, so 以后再说 just closes the dialog and the
						// stored file stays for later.
						alert3(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								install();
							}
						}, null, "新版本已下载完成", size, null);
					}
				} else if (msg.what == -1) {
					ToastUtils.showLongToast(mContext, "下载失败");
				}
			}
		};
		new DownloadManager(mContext).addTask(new DownloadTask(aurl, name, mContext instanceof Activity ? mContext : null, handler));
	}

	private void install() {
		// Built from the two stored keys, so this only points at a package after a successful
		// download has written them.
		File file = new File(Prefs.getString(mContext, "saveappdir"), Prefs.getString(mContext, "saveappname"));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
