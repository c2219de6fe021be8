/*
 * Builds each folder path from the application's files folder plus a fixed subfolder name, and
 * makes the folder on every call through dir. Several names share one folder, and the record,
 * voice and share-image files are named inside those folders. readBytesRange stands apart: it
 * reads a slice of a stream and always closes it.
 */
package xtom.frame.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's folders, all under its files folder. Each path that is returned as text ends with
 * "/", so callers append a file name to it; each folder is made when it is asked for.
 */
public class FileUtil {

	private static String dir(Context context, String name) {
		File dir = new File(context.getApplicationContext().getFilesDir(), name);
		// The result is ignored: a folder that already exists, or can't be made, still returns its
		// path.
		dir.mkdirs();
		// E.g. "images" gives <files folder>/images/, ready for a file name to be appended.
		return dir.getPath() + "/";
	}

	/** Downloads of the frame's DownloadManager and the app's logs. */
	public static String getFileDir(Context context) {
		return dir(context, "files");
	}

	public static String getSavePath(Context context) {
		return dir(context, "save");
	}

	public static String getSaveDir(Context context) {
		return getSavePath(context);
	}

	public static String getImageDir(Context context) {
		return dir(context, "images");
	}

	public static String getImageSaveDir(Context context) {
		return getImageDir(context);
	}

	public static String getBitmapSaveDir(Context context) {
		return getImageDir(context);
	}

	public static String getPhotoDir(Context context) {
		return dir(context, "photos");
	}

	public static String getDownloadDir(Context context) {
		return dir(context, "download");
	}

	/** The folder of one course's downloads. */
	public static String getDownloadPath(Context context, String parentId) {
		// A parentId of "42" gives <files folder>/download/42/; mkdirs also makes download/ when
		// it is missing.
		return dir(context, "download/" + parentId);
	}

	public static String getFilePath(Context context, String parentId) {
		return getDownloadPath(context, parentId);
	}

	public static String getTempFileDir(Context context) {
		return dir(context, "temp");
	}

	public static String getTempDirPath(Context context) {
		return getTempFileDir(context);
	}

	public static String getCacheDirPath(Context context) {
		return dir(context, "cache");
	}

	public static String getRecordDir(Context context) {
		return dir(context, "record");
	}

	/** A new file in the record folder for one recording (AudioService records into it, AMR as AudioRecorder writes). */
	public static File getRecordDirectory(Context context) {
		// Named after the current millisecond, so two calls in the same millisecond name the same
		// file.
		return new File(getRecordDir(context), System.currentTimeMillis() + ".amr");
	}

	/** A new file for one voice recording. */
	public static File getVoiceFile(Context context) {
		return new File(getRecordDir(context), System.currentTimeMillis() + ".aac");
	}

	/** The picture one user shares, one file per user. */
	public static File getShareImageFile(Context context, String userId) {
		// The same userId always gives the same file, so writing a new picture replaces that
		// user's last one.
		return new File(getImageDir(context), "share_" + userId + ".jpg");
	}

	/** Reads length bytes after skipping offset bytes, and closes the stream. */
	public static byte[] readBytesRange(InputStream in, int length, long offset) throws IOException {
		try {
			long skipped = 0;
			while (skipped < offset) {
				// skip may skip fewer bytes than asked, so it loops; a return of 0 or less stops
				// it, and reading begins wherever it got to.
				long n = in.skip(offset - skipped);
				if (n <= 0) {
					break;
				}
				skipped += n;
			}
			// The array always has length bytes; a stream that ends early leaves the rest of the
			// array zero.
			byte[] bytes = new byte[length];
			int read = 0;
			while (read < length) {
				int n = in.read(bytes, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return bytes;
		} finally {
			// Closes in finally, so the stream is closed even when skip or read throws.
			in.close();
		}
	}
}
