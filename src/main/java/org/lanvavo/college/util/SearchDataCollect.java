/*
 * Process-wide holder that lets one screen hand a task list to another by reference. getWorkinfos
 * returns null until the list is set, and the last caller to set it wins.
 */
package org.lanvavo.college.util;

import java.util.ArrayList;

import org.lanvavo.college.entity.WorkList;

/**
 * 任务列表页交给搜索页的任务 (列表太大不便放进 Intent 时)
 */
public class SearchDataCollect {
	private static final SearchDataCollect instance = new SearchDataCollect();
	private ArrayList<WorkList> workinfos;

	public static SearchDataCollect getInstance() {
		return instance;
	}

	public ArrayList<WorkList> getWorkinfos() {
		return workinfos;
	}

	public void setWorkinfos(ArrayList<WorkList> workinfos) {
		this.workinfos = workinfos;
	}
}
