package com.brirobex.filemanager;

import java.util.Locale;

/**
 * The kind of a file, from the extension of its name ("report.docx" or ".docx"), as the codes
 * that the file icons are chosen by: 1 Word, 2 Excel, 3 PowerPoint, 4 PDF, 5 picture, 6 audio,
 * 7 video, 8 text, 0 anything else.
 */
public class FileCategory {

	public static final int OTHER = 0;
	public static final int WORD = 1;
	public static final int EXCEL = 2;
	public static final int PPT = 3;
	public static final int PDF = 4;
	public static final int PICTURE = 5;
	public static final int AUDIO = 6;
	public static final int VIDEO = 7;
	public static final int TEXT = 8;

	private static final String[][] EXTENSIONS = {
			{},
			{"doc", "docx", "wps"},
			{"xls", "xlsx", "csv"},
			{"ppt", "pptx"},
			{"pdf"},
			{"jpg", "jpeg", "png", "gif", "bmp", "webp"},
			{"mp3", "amr", "wav", "aac", "m4a", "ogg"},
			{"mp4", "3gp", "avi", "mkv", "mov", "rmvb", "flv", "wmv"},
			{"txt", "log"}};

	public static int getCategory(String fileName) {
		if (fileName == null) {
			return OTHER;
		}
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		for (int code = 1; code < EXTENSIONS.length; code++) {
			for (String e : EXTENSIONS[code]) {
				if (e.equals(ext)) {
					return code;
				}
			}
		}
		return OTHER;
	}

	public static int getFileCategory(String fileName) {
		return getCategory(fileName);
	}
}
