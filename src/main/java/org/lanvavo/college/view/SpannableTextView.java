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
}
