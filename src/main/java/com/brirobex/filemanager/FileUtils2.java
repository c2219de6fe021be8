/*
 * Static string helpers for the file manager. They build the per-user directory under the app's
 * private files directory, split paths at the last '/' and '.' into name, extension and parent,
 * and format byte counts with 1024-based units.
 */
package com.brirobex.filemanager;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件管理器的路径与大小工具。每个用户的文件 (下载的、保存的) 放在各自的目录里。
 */
public class FileUtils2 {

	/** 用户的文件目录, 以 "/" 结尾, 不存在时创建。 */
	public static String getUserFileDir(Context context, String uid) {
		File dir = new File(context.getApplicationContext().getFilesDir(), "ddfiles/" + uid);
		// mkdirs runs on every lookup and its result is ignored, so a directory that already
		// exists is fine.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** 下载的文件也存入用户的文件目录, 以便出现在本地文件中。 */
	public static String getDownloadDir(Context context, String uid) {
		return getUserFileDir(context, uid);
	}

	/** 扩展名, 带点 (如 ".pdf"); 没有扩展名时为 ""。URL 的查询部分不算。 */
	public static String getExtension(String path) {
		String name = getFileName(path);
		// The name is cut at '?' before looking for the dot, so "a/b.pdf?x=1.2" gives ".pdf"
		// rather than ".2".
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		int n = name.lastIndexOf('.');
		return n >= 0 ? name.substring(n) : "";
	}

	/** 路径最后一段。 */
	public static String getFileName(String path) {
		// With no '/', lastIndexOf gives -1 and the whole string is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 路径所在的目录, 不含结尾的 "/"。 */
	public static String getParentDir(String path) {
		int n = path.lastIndexOf('/');
		// A path with no '/', or whose only '/' is the first character, gives "/"; for example,
		// "/a.txt" and "a.txt" both give "/".
		return n > 0 ? path.substring(0, n) : "/";
	}

	/** 如 "512B"、"1.5K"、"2.25M"。 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			// For example, 1536 bytes gives "1.5K"; "#.##" keeps at most two decimals and drops
			// trailing zeros.
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "M";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "G";
	}

	public static String formatFileSize(long size) {
		return formatSize(size);
	}

	/** 限额用整数显示, 如 20971520 为 "20M"。 */
	public static String formatSizeLimit(long size) {
		if (size >= 1024L * 1024 * 1024) {
			// Integer division drops the remainder, so 1572864 bytes (1.5M) shows as "1M".
			return size / (1024L * 1024 * 1024) + "G";
		} else if (size >= 1024L * 1024) {
			return size / (1024L * 1024) + "M";
		} else if (size >= 1024) {
			return size / 1024 + "K";
		}
		return size + "B";
	}
}
