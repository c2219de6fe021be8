/*
 * Wraps a local File for the file lists, reading name, absolute path, size and modification time
 * from the disk on each call, so the values follow the file. Equality and hash use only the
 * absolute path.
 */
package com.brirobex.filemanager;

import java.io.File;

/**
 * 文件列表中的一行: 一个本地文件。两个条目指向同一路径时相等, 以便取消选择时能从已选列表中删除。
 */
public class FileItem {
	private final File file;

	public FileItem(File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	public long getSize() {
		return file.length();
	}

	public long getModifiedTime() {
		return file.lastModified();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileItem && ((FileItem) o).getPath().equals(getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}
}
