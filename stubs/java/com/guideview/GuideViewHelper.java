package com.guideview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the guide library's helper: collects highlighted views or areas with their
 * decorations, and shows them in one GuideView over the activity's window.
 */
public class GuideViewHelper {
	private final Activity activity;
	private final List<Object> targets = new ArrayList<Object>();
	private final List<LayoutStyle> styles = new ArrayList<LayoutStyle>();
	private HighlightShape shape = HighlightShape.Rectangle;
	private int padding;
	private int offsetX;
	private int offsetY;
	private GuideView.OnDismissListener listener;
	private GuideView guideView;

	public GuideViewHelper(Context context) {
		this.activity = (Activity) context;
	}

	public GuideViewHelper addView(View view, LayoutStyle style) {
		targets.add(view);
		styles.add(style);
		return this;
	}

	/** An area already measured in the window (a web page's element), as a ViewInfo. */
	public GuideViewHelper addView(ViewInfo area, LayoutStyle style) {
		targets.add(area);
		styles.add(style);
		return this;
	}

	public GuideViewHelper addHighlightView(View view, LayoutStyle style) {
		return addView(view, style);
	}

	public GuideViewHelper addHighlightArea(HighlightRect rect, LayoutStyle style) {
		targets.add(rect);
		styles.add(style);
		return this;
	}

	GuideViewHelper addArea(GuideRect rect, LayoutStyle style) {
		targets.add(rect);
		styles.add(style);
		return this;
	}

	public GuideViewHelper type(LightType type) {
		return type(HighlightShape.valueOf(type.name()));
	}

	public GuideViewHelper type(HighlightShape shape) {
		this.shape = shape;
		return this;
	}

	public GuideViewHelper setHighlightShape(HighlightShape shape) {
		return type(shape);
	}

	/** Pixels added around each highlighted view. */
	public GuideViewHelper padding(int padding) {
		this.padding = padding;
		return this;
	}

	GuideViewHelper offset(int x, int y) {
		offsetX = x;
		offsetY = y;
		return this;
	}

	/** A tap closes the guide (the only way this replacement closes one). */
	public GuideViewHelper autoNext() {
		return this;
	}

	public GuideViewHelper autoDismiss() {
		return this;
	}

	public GuideViewHelper onDismiss(GuideView.OnDismissListener listener) {
		this.listener = listener;
		return this;
	}

	public GuideViewHelper listener(GuideView.GuideListener listener) {
		return onDismiss(listener);
	}

	public GuideViewHelper setOnGuideListener(GuideView.OnGuideListener listener) {
		return onDismiss(listener);
	}

	public GuideViewHelper build() {
		return this;
	}

	public boolean isShowing() {
		return guideView != null && guideView.getParent() != null;
	}

	public void dismiss() {
		if (guideView != null) {
			guideView.dismiss();
			guideView = null;
		}
	}

	/** Shows the guide over the whole window once the window has been laid out. */
	public void show() {
		dismiss();
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		guideView = new GuideView(activity);
		guideView.setShape(shape);
		guideView.setOnClickListener(guideView);
		final GuideView.OnDismissListener l = listener;
		guideView.setOnDismissListener(new GuideView.OnDismissListener() {
			@Override
			public void dismiss() {
				guideView = null;
				if (l != null) {
					l.dismiss();
				}
			}

			@Override
			public void areaClick(boolean isClick) {
				if (l != null) {
					l.areaClick(isClick);
				}
			}
		});
		decor.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final GuideView shown = guideView;
		shown.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				shown.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int[] origin = new int[2];
				shown.getLocationInWindow(origin);
				List<ViewInfo> infos = new ArrayList<ViewInfo>();
				for (Object target : targets) {
					infos.add(infoOf(target, origin));
				}
				shown.setViewInfos(infos);
				shown.setLayoutStyles(styles);
				shown.showDecorations();
			}
		});
	}

	private ViewInfo infoOf(Object target, int[] origin) {
		ViewInfo info = new ViewInfo();
		if (target instanceof View) {
			View view = (View) target;
			int[] location = new int[2];
			view.getLocationInWindow(location);
			info.offsetX = location[0] - padding;
			info.offsetY = location[1] - padding;
			info.width = view.getWidth() + 2 * padding;
			info.height = view.getHeight() + 2 * padding;
		} else if (target instanceof ViewInfo) {
			ViewInfo area = (ViewInfo) target;
			info.offsetX = area.offsetX;
			info.offsetY = area.offsetY;
			info.width = area.width;
			info.height = area.height;
			info.radiusX = area.radiusX;
			info.radiusY = area.radiusY;
		} else if (target instanceof HighlightRect) {
			HighlightRect rect = (HighlightRect) target;
			info.offsetX = rect.x;
			info.offsetY = rect.y;
			info.width = rect.width;
			info.height = rect.height;
			info.radiusX = rect.rx;
			info.radiusY = rect.ry;
		} else {
			GuideRect rect = (GuideRect) target;
			info.offsetX = rect.left;
			info.offsetY = rect.top;
			info.width = rect.right - rect.left;
			info.height = rect.bottom - rect.top;
		}
		info.offsetX += offsetX - origin[0];
		info.offsetY += offsetY - origin[1];
		if (info.radiusX == 0 && shape == HighlightShape.RoundRect) {
			info.radiusX = info.radiusY = Math.min(info.width, info.height) / 4;
		}
		return info;
	}
}
