/*
 * Reads and writes note rich text in which images, audio and files appear as inline tags with a
 * src attribute. Three non-greedy patterns find these tags. They are used to strip the tags, to
 * swap them for bracketed labels, to report which kind is present and to pull out a src path or
 * audio duration. The builder methods write tags in the same single-quoted form that these readers
 * parse.
 */
package org.lanvavo.college.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The patterns are non-greedy and "." does not match a newline, so each match ends at the nearest
 * closing text and a tag split across lines is not found.
 */
public class NoteAttachmentUtils {
	// 图片正则表达式
	public static final String IMGAEONLY = "<img src.*?/>";
	// 音频正则表达式
	public static final String AUDIOONLY = "<audio src.*?</audio>";
	// 文件正则表达式
	public static final String FILEATTACHMENTONLY = "<attach src.*?</attach>";

	private NoteAttachmentUtils() {
	};

	/**
	 * Every method is static and the instance holds no state; the holder class loads only on the
	 * first call.
	 */
	public static final NoteAttachmentUtils getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final NoteAttachmentUtils INSTANCE = new NoteAttachmentUtils();
	}

	/**
	 * 将笔记的富文本内容全部赋空
	 */
	public static String freshContent(String content) {
		if (content == null) {
			return "";
		}
		String temp = content.replaceAll(IMGAEONLY, "").replaceAll(AUDIOONLY,
				"").replaceAll(FILEATTACHMENTONLY, "");

		// 但是用户直接输入“<img src"这样的内容，会导致消息列表不显示
		if (ShowUserAvatarUtil.isNull(temp.replace("\n", "").trim())) {
			// Reached when the stripped text, without newlines and outer spaces, is judged empty.
			// The label follows the tag the raw content starts with, and content starting any
			// other way falls through to return the stripped text.
			if (content.trim().startsWith("<img src")) {
				return "[图片]";
			} else if (content.trim().startsWith("<audio src")) {
				return "[声音]";
			} else if (content.trim().startsWith("<attach src")) {
				return "[附件]";
			}
		}
		return temp;
	}

	/**
	 * 根据笔记内容中第一个内容类型，返回对应文字
	 */

	public static String attachmentTypeString(int type) {
		// The codes follow getContentFirstType: 1 image, 2 audio and 3 file, and any other value
		// gives the unknown label.
		String typeString = "[未知]";
		switch (type) {
		case 1:
			typeString = "[图片]";
			break;
		case 2:
			typeString = "[声音]";
			break;
		case 3:
			typeString = "[附件]";
			break;
		}
		return typeString;
	}

	/**
	 * 获取笔记资源路径，因为返回的路径可能是文件，也可能是图片，所以这里要统一以下命名
	 */
	public static String getImagePath(String content) {
		return getSrcString(content);
	}

	/**
	 * 获取笔记资源路径，因为返回的路径可能是文件，也可能是音频，所以这里要统一以下命名
	 */
	public static String getAudioPath(String content) {
		return getSrcString(content);
	}

	/**
	 * 获取笔记资源路径，因为返回的路径可能是文件，也可能是笔记资源，所以这里要统一以下命名
	 */
	public static String getFilePath(String content) {
		return getSrcString(content);
	}

	/**
	 * 针对消息内容判断
	 */
	public static String getFormateNoteContent(String note) {
		// Expects a non-null note. Each tag becomes its label, so "hi<img src='a'/>" becomes
		// "hi[图片]".
		String temp = note.replaceAll(IMGAEONLY, "[图片]").replaceAll(AUDIOONLY,
				"[声音]");
		temp = temp.replaceAll(FILEATTACHMENTONLY, "[附件]");

		return temp;
	}

	/**
	 * 清除content中的附件内容，这里在快捷功能模块中，附件和内容是分开显示的，因此需要清除一下
	 */
	public static String clearAttachmentsNoteContent(String content) {
		String temp = content.replaceAll(IMGAEONLY, "").replaceAll(AUDIOONLY,
				"");
		// Also removes every space and newline inside the remaining text, so "a b" becomes "ab".
		temp = temp.replaceAll(FILEATTACHMENTONLY, "").replace(" ", "")
				.replace("\n", "");
		return temp;
	}

	/**
	 * 根据笔记内容中第一个内容类型，返回对应文字
	 */

	public static String getContentFirstTypeString(String content) {
		// 获取内容类型
		int type = NoteAttachmentUtils.getContentFirstType(content);
		String typeString = NoteAttachmentUtils.attachmentTypeString(type);
		return typeString;
	}

	/**
	 * 获取笔记内容中，第一项内容类型的url，如果第一项不为图片，音频或附件，返回空
	 */

	public static String getAttachmentFirstUrl(String content) {
		String url = "";
		// Kinds are tried in a fixed order (image, then audio, then file), so an image anywhere
		// wins over an earlier audio tag. "First" here means first by kind, not by position.
		Pattern p = Pattern.compile(IMGAEONLY);
		Matcher m = p.matcher(content);
		if (m.find()) {
			url = NoteAttachmentUtils.getImagePath(m.group());
		} else {
			Pattern p2 = Pattern.compile(AUDIOONLY);
			Matcher m2 = p2.matcher(content);
			if (m2.find()) {
				url = NoteAttachmentUtils.getAudioPath(m2.group());
			} else {
				Pattern p3 = Pattern.compile(FILEATTACHMENTONLY);
				Matcher m3 = p3.matcher(content);
				if (m3.find()) {
					url = NoteAttachmentUtils.getFilePath(m3.group());
				}
			}
		}
		return url;
	}

	/**
	 * 根据内容，获取第一个内容对应的类型 0 未知 1 图 2 音 3 附件
	 */
	public static int getContentFirstType(String content) {
		// Uses the same kind order as getAttachmentFirstUrl, so it can differ from
		// getContentFirstTypeOld, which takes the leftmost tag of any kind.
		int type = 0;
		Pattern p = Pattern.compile(IMGAEONLY);
		Matcher m = p.matcher(content);
		if (m.find()) {
			type = 1;
		} else {
			Pattern p2 = Pattern.compile(AUDIOONLY);
			Matcher m2 = p2.matcher(content);
			if (m2.find()) {
				type = 2;
			} else {
				Pattern p3 = Pattern.compile(FILEATTACHMENTONLY);
				Matcher m3 = p3.matcher(content);
				if (m3.find()) {
					type = 3;
				}
			}
		}
		return type;
	}

	/**
	 * 获取笔记中对应的内容类型（第一个内容类型）
	 * 
	 * @return 0, 未知， 1，图片，2，音频，3附件
	 */
	public static int getContentFirstTypeOld(String content) {
		int type = 0;
		StringBuilder all = new StringBuilder();
		// One alternation finds the leftmost tag of any kind, and the tag's opening word decides
		// the code.
		all.append(IMGAEONLY).append("|").append(AUDIOONLY).append("|")
				.append(FILEATTACHMENTONLY);
		Pattern p = Pattern.compile(all.toString());
		Matcher m = p.matcher(content);
		if (m.find()) {
			String temp = m.group();
			if (temp.startsWith("<img")) {
				type = 1;
			} else if (temp.startsWith("<audio")) {
				type = 2;
			} else if (temp.startsWith("<attach")) {
				type = 3;
			}
		}

		return type;
	}

	/**
	 * 删除附件字符串
	 */
	public static String deleteAttachmentFileString(String content) {
		return content.replaceAll(FILEATTACHMENTONLY, "");
	}

	/**
	 * 创建笔记的文件附件内容
	 */
	public static String getFileattachPath(String path) {
		// Writes the single-quoted form that the first pattern in getSrcString reads back.
		return "<attach src='" + path + "'></attach>";
	}

	/**
	 * 获取笔记音频附件中的目录
	 */
	public static String getAudioFilePath(String content) {
		return getSrcString(content);
	}

	/**
	 * 从笔记格式中获取src位置的路径，找不到时返回原内容
	 */
	private static String getSrcString(String content) {
		// The quoted form is tried first: "<img src='a.png'/>" gives "a.png". An unquoted "<img
		// src=a.png/>" also gives "a.png" through the second pattern. With no match, the whole
		// input comes back.
		String temp = content;
		Pattern p = Pattern.compile("src='.*?'");
		Matcher m = p.matcher(content);

		if (m.find()) {
			temp = m.group().replace("src='", "").replace("'", "");
		} else {
			p = Pattern.compile("src=.*?/>");
			m = p.matcher(content);
			if (m.find()) {
				temp = m.group().replace("src=", "").replace("/>", "");
			}
		}
		return temp;
	}

	/**
	 * 获取笔记音频附件的时间长度
	 */
	public static String getAudioFileDuraion(String content) {
		String temp = "";
		Pattern p = Pattern.compile("duration='.*?'");
		Matcher m = p.matcher(content);

		if (m.find()) {
			temp = m.group().replace("duration='", "").replace("'", "");
		} else {
			// Without a quoted duration, everything up to the last "duration='" is cut from the
			// src text; without that marker, the src text is returned as is.
			temp = getAudioPath(content).replaceAll(".*duration='", "");
		}

		return temp;
	}

	/**
	 * 生成音频附件内容
	 */
	public static String setAudioFileFullPath(String path, String voiceTime) {
		StringBuffer sb = new StringBuffer();
		// Path "a.amr" and time "5" give <audio src='a.amr' duration='5'></audio>, with single
		// quotes as getSrcString and getAudioFileDuraion expect.
		sb.append("<audio src='").append(path).append("'");
		sb.append(" duration='").append(voiceTime).append("'");
		sb.append("></audio>");
		return sb.toString();
	}

}
