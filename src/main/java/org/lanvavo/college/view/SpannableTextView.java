/*
 * A RongSpannableTextView whose XML constructor installs LinkMovementMethod, so clickable spans in
 * its text respond to taps.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * 显示任务、汇报、公告内容的TextView：网址和电话号码可点击，点击时回调MySpannableListener
 */
public class SpannableTextView extends RongSpannableTextView {

	public SpannableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/** Whether the screen gave this view its own movement method in place of the link one. */
	private boolean has_setMovementMethod;

	public void sethas_setMovementMethod(boolean has_setMovementMethod) {
		this.has_setMovementMethod = has_setMovementMethod;
	}
}
