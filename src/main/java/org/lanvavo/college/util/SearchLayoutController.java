/*
 * Shows or hides the search bar in the given window, looking for searchlayall first and search_lay
 * second. If neither id is in the view tree, nothing happens.
 */
package org.lanvavo.college.util;

import android.view.View;
import android.view.Window;

import org.lanvavo.college.R;

/**
 * 列表页的搜索栏: 列表为空时隐藏 (搜索栏为 searchlayall, 或只有 search_lay)
 */
public class SearchLayoutController {
	private static final SearchLayoutController instance = new SearchLayoutController();

	public static SearchLayoutController getInstance() {
		return instance;
	}

	public void setSearchLayoutVisibility(Window window, boolean visible) {
		View bar = window.getDecorView().findViewById(R.id.searchlayall);
		if (bar == null) {
			bar = window.getDecorView().findViewById(R.id.search_lay);
		}
		if (bar != null) {
			bar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
