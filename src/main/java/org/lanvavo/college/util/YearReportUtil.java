/*
 * Controls the year report entry from two stored preferences. showYearReportOrNot toggles a view
 * on the flag, and goToReportDetial opens the stored URL in CommonWebActivity through the weburl
 * extra.
 */
package org.lanvavo.college.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.lanvavo.college.activity.CommonWebActivity;

import xtom.frame.util.Prefs;

/**
 * 年度报告入口: 系统设置 dd_yearreport_show 为 "1" 时显示, 点击打开 dd_yearreport_url
 */
public class YearReportUtil {
	private static final YearReportUtil instance = new YearReportUtil();

	public static YearReportUtil getInstance() {
		return instance;
	}

	public void showYearReportOrNot(Context context, View entry) {
		// Only the exact string "1" shows the entry; a null or any other value hides it.
		entry.setVisibility("1".equals(Prefs.getString(context, "dd_yearreport_show")) ? View.VISIBLE : View.GONE);
	}

	public void goToReportDetial(Context context) {
		context.startActivity(new Intent(context, CommonWebActivity.class).putExtra("weburl", Prefs.getString(context, "dd_yearreport_url")));
	}
}
