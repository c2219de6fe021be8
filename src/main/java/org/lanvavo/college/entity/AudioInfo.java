/*
 * Converts between a recording's fields and its audio tag in a note's text. The string constructor
 * parses a tag with two regexes, and getFullPath writes one back, preferring the uploaded address
 * over the local file.
 */
package org.lanvavo.college.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A voice recording inside a note's text, written there as the tag
 * {@code <audio src='SRC' duration='SECONDS'></audio>}. SRC is the server's file key (or an http
 * address) once uploaded, else the local file; startPosition and endPosition mark the tag in the
 * text.
 */
public class AudioInfo {

	/**
	 * Both patterns accept single or double quotes, and the captured value stops at the first
	 * quote, so a value that contains a quote is cut short there.
	 */
	private static final Pattern SRC = Pattern.compile("src=['\"]([^'\"]*)['\"]");
	private static final Pattern DURATION = Pattern.compile("duration=['\"]([^'\"]*)['\"]");

	private String duration;
	private String path;
	private String webPath;
	private int startPosition;
	private int endPosition;

	/**
	 * A new recording of this many seconds, saved in the local file path.
	 */
	public AudioInfo(String duration, String path) {
		this.duration = duration;
		this.path = path;
	}

	/**
	 * Reads an audio tag of a note's text.
	 */
	public AudioInfo(String audioTag) {
		Matcher m = SRC.matcher(audioTag);
		if (m.find()) {
			String src = m.group(1);
			// A leading slash marks a local file path, so src='/storage/rec.amr' sets path; any
			// other value, such as a file key or an http address, becomes webPath.
			if (src.startsWith("/"))
				path = src;
			else
				webPath = src;
		}
		// If the tag has no duration attribute, duration stays null, and getFullPath then leaves
		// the attribute out.
		m = DURATION.matcher(audioTag);
		if (m.find())
			duration = m.group(1);
	}

	/**
	 * @return the tag that stands for this recording in the note's text
	 */
	public String getFullPath() {
		// Once webPath is set it takes precedence, so the tag points at the server copy even when
		// a local path is still kept.
		String src = webPath != null ? webPath : path;
		// A null duration drops the attribute: path /a.amr with no duration gives <audio
		// src='/a.amr'></audio>.
		return "<audio src='" + src + "'" + (duration == null ? "" : " duration='" + duration + "'")
				+ "></audio>";
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getWebPath() {
		return webPath;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}
}
