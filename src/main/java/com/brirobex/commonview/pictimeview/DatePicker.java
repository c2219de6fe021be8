/*
 * Date-only picker: withTime is false, so no hour or minute wheels are shown and the submitted
 * time of day is 00:00.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;

/**
 * 日期选择器：mode为YEAR_MONTH_DAY或YEAR_MONTH，不选时间
 */
public class DatePicker extends DateTimePicker {

	public DatePicker(Activity activity, int mode) {
		super(activity, mode, false);
	}
}
