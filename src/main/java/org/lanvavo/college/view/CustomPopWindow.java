/*
 * Popup wrapper built in two steps: PopupWindowBuilder writes fields straight into a new
 * CustomPopWindow, and create builds the PopupWindow from them. When background darkening is
 * enabled, showing the popup dims the host activity window. The dismiss listener set in build
 * restores full brightness however the popup closes.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 由PopupWindowBuilder构建的弹出窗，可在弹出时让背景变暗
 */
public class CustomPopWindow {

	private final Context context;
	private View contentView;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private boolean backgroundDark, focusable = true, outsideTouchable = true;
	private PopupWindow popupWindow;

	private CustomPopWindow(Context context) {
		this.context = context;
	}

	/**
	 * setView must be called before create, because build measures contentView. Calling create
	 * again replaces the PopupWindow held by the same object.
	 */
	private CustomPopWindow build() {
		popupWindow = new PopupWindow(contentView, width, height, focusable);
		popupWindow.setOutsideTouchable(outsideTouchable);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Measuring with unspecified specs lets getHeight report a size before the popup is first
		// shown.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setDim(1f);
			}
		});
		return this;
	}

	private void setDim(float alpha) {
		// Dimming applies only when it is enabled and the context is an Activity. Otherwise both
		// the dim and the restore do nothing.
		if (backgroundDark && context instanceof Activity) {
			WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
			lp.alpha = alpha;
			((Activity) context).getWindow().setAttributes(lp);
		}
	}

	public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff) {
		// The window alpha drops to 0.7 before showing, which darkens the whole activity behind
		// the popup until dismissal sets it back to 1.
		setDim(0.7f);
		popupWindow.showAsDropDown(anchor, xoff, yoff);
		return this;
	}

	/** 弹出窗内容的高度（未显示时为测量高度） */
	public int getHeight() {
		return contentView.getHeight() > 0 ? contentView.getHeight() : contentView.getMeasuredHeight();
	}

	public void dissmiss() {
		popupWindow.dismiss();
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public static class PopupWindowBuilder {
		private final CustomPopWindow window;

		public PopupWindowBuilder(Context context) {
			window = new CustomPopWindow(context);
		}

		public PopupWindowBuilder setView(View view) {
			window.contentView = view;
			return this;
		}

		public PopupWindowBuilder size(int width, int height) {
			window.width = width;
			window.height = height;
			return this;
		}

		public PopupWindowBuilder enableBackgroundDark(boolean dark) {
			window.backgroundDark = dark;
			return this;
		}

		public PopupWindowBuilder setFocusable(boolean focusable) {
			window.focusable = focusable;
			return this;
		}

		public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
			window.outsideTouchable = touchable;
			return this;
		}

		public CustomPopWindow create() {
			return window.build();
		}
	}
}
