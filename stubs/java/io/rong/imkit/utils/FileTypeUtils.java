package io.rong.imkit.utils;

import java.text.DecimalFormat;

/** Part of the IM cloud replacement (io.rong is not served): file size wording for file messages. */
public class FileTypeUtils {

	/** A byte count as B, KB, MB or GB with up to two decimals. */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "MB";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "GB";
	}
}
