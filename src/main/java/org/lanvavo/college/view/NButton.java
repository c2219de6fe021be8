/*
 * A plain Button subclass; both constructors pass straight to Button and add no behaviour.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 成员格子上的删除按钮
 */
public class NButton extends Button {

	public NButton(Context context) {
		super(context);
	}

	public NButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
