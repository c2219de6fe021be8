/*
 * One shared instance maps a punch's integer codes to texts and colours from fixed tables indexed
 * by the code; a code outside its table gives an empty text, and for status a grey colour, rather
 * than an exception.
 */
package org.lanvavo.college.attendance;

import android.graphics.Color;
import android.widget.TextView;

/** Shows a punch's type, status and approval, and whether the user is inside the punch area, in a text view. */
public class AttendanceSignViewControl {
	private static final AttendanceSignViewControl INSTANCE = new AttendanceSignViewControl();
	private static final String[] TYPES = {"上班", "下班", "外勤"};
	private static final String[] STATUSES = {"缺卡", "正常", "迟到", "早退", "外勤"};
	/**
	 * Indexed like STATUSES, so both arrays must keep the same length and order.
	 */
	private static final int[] STATUS_COLORS = {0xffff5a5a, 0xff36b37e, 0xffff9f1a, 0xffff9f1a, 0xff3d8af7};

	public static AttendanceSignViewControl getInstance() {
		return INSTANCE;
	}

	public void setSignTypeView(TextView view, int type) {
		view.setText(type >= 0 && type < TYPES.length ? TYPES[type] : "");
	}

	public void setSignStatusView(TextView view, int status) {
		boolean known = status >= 0 && status < STATUSES.length;
		view.setText(known ? STATUSES[status] : "");
		view.setTextColor(known ? STATUS_COLORS[status] : Color.GRAY);
	}

	public void setSignApproveView(TextView view, String approve) {
		view.setText(approve);
	}

	/**
	 * Static, unlike the other setters, so it needs no instance.
	 */
	public static void setIsInnerSignScopeView(TextView view, boolean inScope) {
		view.setText(inScope ? "已进入考勤范围" : "不在考勤范围内");
		view.setTextColor(inScope ? 0xff36b37e : 0xffff5a5a);
	}
}
