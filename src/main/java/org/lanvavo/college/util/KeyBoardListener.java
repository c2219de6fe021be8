/*
 * Shrinks the activity's first content view to the visible window height while a soft keyboard
 * covers the screen, and restores full height once it closes. init must run after the content view
 * is set, because it reads the first child of the content frame and does nothing when there is
 * none.
 */
package org.lanvavo.college.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面弹出软键盘时, 把内容区高度缩到可见区域, 让底部输入框留在键盘上方
 */
public class KeyBoardListener {
	private final Activity activity;
	private View content;
	private int usableHeightPrevious;

	private KeyBoardListener(Activity activity) {
		this.activity = activity;
	}

	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	public void init() {
		FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
		content = frame.getChildAt(0);
		if (content == null) {
			return;
		}
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				content.getWindowVisibleDisplayFrame(r);
				int usableHeight = r.bottom - r.top;
				if (usableHeight != usableHeightPrevious) {
					int full = content.getRootView().getHeight();
					// Hiding more than a quarter of the root counts as a keyboard: with a root of
					// 1920 and a visible 1100, 820 exceeds 480, so the height becomes 1100.
					content.getLayoutParams().height = full - usableHeight > full / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
					content.requestLayout();
					usableHeightPrevious = usableHeight;
				}
			}
		});
	}
}
