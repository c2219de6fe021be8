/*
 * An immutable pair of a stored path string and a time, as read from and written to the
 * recent-file store.
 */
package com.brirobex.filemanager;

/**
 * 最近文件库中的一条记录: 用户文件目录中的文件只记文件名, 其余记完整路径, 以及选择的时间。
 */
public class FileRecord {
	private final String path;
	private final long time;

	public FileRecord(String path, long time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public long getTime() {
		return time;
	}
}
