/*
 * The contract a hosting activity implements so the file lists can read and change its selection
 * and report when a count or size limit is hit.
 */
package com.brirobex.filemanager.listener;

import com.brirobex.filemanager.FileItem;

import java.util.List;

/**
 * 文件列表 (最近/本地) 向文件管理界面报告选择, 并读取其限制。
 */
public interface FileSelectListener {
	void setsel(FileItem file, boolean selected);

	List<FileItem> getsels();

	long getMaxFileSize();

	int getMaxFileNum();

	int getSeledNum();

	void aboveMaxFileSize();

	void aboveMaxFilenum();
}
