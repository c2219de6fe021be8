/*
 * Places app folders under a college directory at the external storage root, and copies an input
 * stream into a file there. getDir creates a folder when it is missing, getDownloadDir builds on
 * getDir, and writeFile creates any missing parent folders before it writes.
 */
package org.lanvavo.college.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用在外部存储上的目录与文件写入
 */
public class FileUtils {
	private static final String ROOT = "college";

	/** 应用目录下的子目录, 不存在时创建 */
	public static File getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), ROOT + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 下载目录, 以 "/" 结尾 */
	public static String getDownloadDir() {
		return getDir("download").getPath() + File.separator;
	}

	/** 把流写入文件, append 为 true 时追加 */
	public static boolean writeFile(InputStream in, String path, boolean append) {
		File file = new File(path);
		// A bare file name has no parent, so the mkdirs call is skipped for it.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed here, so the caller's InputStream cannot be read again
				// after this call.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
