/*
 * Maps a name or path to one of the category constants by its lowercased extension, checked
 * against fixed lists in order. A null argument or an unlisted extension gives OTHER.
 */
package com.brirobex.filemanager;

import java.util.Locale;

/**
 * 按扩展名给文件分类, 用于选择图标: 1 文档, 2 表格, 3 演示, 4 PDF, 5 图片, 6 音频, 7 视频, 8 文本, 0 其他。
 * 参数可以是文件名、路径或只是扩展名 (如 ".mp3")。
 */
public class FileCategory {
	public static final int OTHER = 0;
	public static final int WORD = 1;
	public static final int EXCEL = 2;
	public static final int PPT = 3;
	public static final int PDF = 4;
	public static final int IMAGE = 5;
	public static final int AUDIO = 6;
	public static final int VIDEO = 7;
	public static final int TEXT = 8;

	public static int getCategory(String fileName) {
		if (fileName == null) {
			return OTHER;
		}
		// Locale.US makes lowercasing the same on every device, so ".JPG" always becomes ".jpg".
		String ext = FileUtils2.getExtension(fileName).toLowerCase(Locale.US);
		if (ext.equals(".doc") || ext.equals(".docx") || ext.equals(".wps")) {
			return WORD;
		} else if (ext.equals(".xls") || ext.equals(".xlsx") || ext.equals(".et")) {
			return EXCEL;
		} else if (ext.equals(".ppt") || ext.equals(".pptx") || ext.equals(".dps")) {
			return PPT;
		} else if (ext.equals(".pdf")) {
			return PDF;
		} else if (ext.matches("\\.(jpg|jpeg|png|gif|bmp|webp)")) {
			return IMAGE;
		} else if (ext.matches("\\.(mp3|amr|wav|aac|m4a|ogg|flac|wma)")) {
			return AUDIO;
		} else if (ext.matches("\\.(mp4|3gp|avi|mkv|mov|rmvb|rm|flv|wmv|m4v)")) {
			return VIDEO;
		} else if (ext.equals(".txt") || ext.equals(".log")) {
			return TEXT;
		}
		return OTHER;
	}
}
