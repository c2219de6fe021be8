/*
 * Stores byte arrays as files named by the MD5 of their key, in an "engine" folder under the app
 * cache. open must run first: until then file returns null, so get returns null and put silently
 * does nothing.
 */
package org.lanvavo.college.speechutil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.lanvavo.college.util.MD5;

/**
 * 磁盘缓存: 以 key 的 MD5 为文件名, 存在应用缓存目录的 engine 子目录下 (open 之后可用)
 */
public class DiskCache {
	private static final DiskCache instance = new DiskCache();
	private File dir;

	public static DiskCache getInstance() {
		return instance;
	}

	public void open(Context context) {
		dir = new File(context.getCacheDir(), "engine");
		dir.mkdirs();
	}

	private File file(String key) {
		return dir == null ? null : new File(dir, new MD5().getMD5Str(key));
	}

	/** 缓存的内容, 没有时为 null */
	byte[] get(String key) {
		File f = file(key);
		if (f == null || !f.exists()) {
			return null;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(f, "r");
			// The whole file is read at once into an array sized from its length.
			byte[] data = new byte[(int) raf.length()];
			raf.readFully(data);
			raf.close();
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	void put(String key, byte[] data) {
		File f = file(key);
		if (f == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
		} catch (IOException e) {
			// A failed write deletes the file, so a later get does not return partial data.
			f.delete();
		}
	}
}
