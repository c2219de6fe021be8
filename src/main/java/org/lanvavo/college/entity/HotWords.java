/*
 * objectFromData lets Gson map the answer's errcode and data onto this class. A missing data key
 * leaves the list null, so callers must check it before use.
 */
package org.lanvavo.college.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * The search page's hot words, as the info server answers them: errcode 0 and the words in data.
 */
public class HotWords {

	private int errcode;
	private List<String> data;

	public static HotWords objectFromData(String str) {
		return new Gson().fromJson(str, HotWords.class);
	}

	public int getErrcode() {
		return errcode;
	}

	public List<String> getData() {
		return data;
	}
}
