/*
 * Extends the library WheelView with one settable listener that is told the index each time an
 * item is selected.
 */
package org.lanvavo.college.view.pictimeview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮选择控件（周、年选择用），停下时回调onSelected
 */
public class WheelView extends com.brirobex.commonview.pictimeview.WheelView {

	private OnItemSelectListener onItemSelectListener;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.onItemSelectListener = listener;
	}

	@Override
	protected void onItemSelected(int index) {
		// The parent's handling runs before the listener is called.
		super.onItemSelected(index);
		if (onItemSelectListener != null) {
			onItemSelectListener.onSelected(index);
		}
	}

	public interface OnItemSelectListener {
		void onSelected(int index);
	}
}
