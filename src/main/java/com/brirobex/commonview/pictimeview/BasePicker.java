/*
 * Base for pickers shown in a dialog. Subclasses supply the wheel area through createBodyView and
 * handle the choice in onSubmit, and they make wheels and labels with newWheelView and newLabel so
 * all wheels share the style fields below. show builds the dialog once and reuses it after that.
 * Style setters such as colors, gravity, width, padding and top line therefore only work if called
 * before the first show; setTitleText is the exception because it also updates the live title
 * view.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选择器：顶部为“取消 / 标题 / 确定”，下面是子类的滚轮；点确定时关闭并调用onSubmit()
 */
public abstract class BasePicker {

	/**
	 * The protected style fields are read by newWheelView and newLabel when a wheel or label is
	 * created; changing them later does not restyle wheels already made.
	 */
	protected Activity activity;
	protected float lineSpaceMultiplier = 2.5f;
	protected int textPadding = -1;
	protected Typeface typeface = Typeface.DEFAULT;
	protected int textColorNormal = 0xFF999999;
	protected int textColorFocus = 0xFF0288CE;
	/**
	 * This one object is passed by reference to every wheel, so a later setColor on it also
	 * changes the dividers of existing wheels at their next draw.
	 */
	protected WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();
	protected int offset = 3;
	protected boolean cycleDisable = true;
	protected boolean useWeight = true;
	protected boolean textSizeAutoFit = true;
	protected int labelTextColor = 0xFF0288CE;

	private Dialog dialog;
	private CharSequence titleText = "";
	private int okColor = 0xFF0288CE;
	private int topLineColor = 0xFFDDDDDD;
	private boolean topLineVisible = true;
	private int topPadding;
	private boolean canceledOnTouchOutside = true;
	private int gravity = Gravity.BOTTOM;
	private int width;
	private TextView titleView;

	public BasePicker(Activity activity) {
		this.activity = activity;
		// The default width is the screen width read once at construction.
		width = getScreenWidthPixels();
	}

	public Context getContext() {
		return activity;
	}

	public int getScreenWidthPixels() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Before show the title is only stored; after show it is also written into the existing title
	 * view.
	 */
	public void setTitleText(CharSequence titleText) {
		this.titleText = titleText;
		if (titleView != null) {
			titleView.setText(titleText);
		}
	}

	public void setOkBtnColor(int color) {
		okColor = color;
	}

	/** 主题色：确定按钮、选中文字与分隔线 */
	public void setThemeColor(int color) {
		// One call sets the OK button, the focused wheel text, the labels and the dividers to the
		// same color.
		okColor = color;
		textColorFocus = color;
		labelTextColor = color;
		dividerConfig.setColor(color);
	}

	public void setTopLineColor(int color) {
		topLineColor = color;
	}

	public void setTopLineVisible(boolean visible) {
		topLineVisible = visible;
	}

	public void setLabelTextColor(int color) {
		labelTextColor = color;
	}

	public void setDividerColor(int color) {
		dividerConfig.setColor(color);
	}

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	public void setUseWeight(boolean useWeight) {
		this.useWeight = useWeight;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** 按选择器的设置配置一个滚轮 */
	protected WheelView newWheelView() {
		WheelView wheelView = new WheelView(activity);
		wheelView.setLineSpaceMultiplier(lineSpaceMultiplier);
		wheelView.setTextPadding(textPadding);
		wheelView.setTypeface(typeface);
		wheelView.setTextColor(textColorNormal, textColorFocus);
		wheelView.setDividerConfig(dividerConfig);
		wheelView.setOffset(offset);
		wheelView.setCycleDisable(cycleDisable);
		wheelView.setUseWeight(useWeight);
		wheelView.setTextSizeAutoFit(textSizeAutoFit);
		// Zero width with weight 1 makes wheels share the row equally, with labels taking their
		// natural width between them.
		wheelView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheelView;
	}

	protected TextView newLabel(String text) {
		TextView label = new TextView(activity);
		label.setText(text);
		label.setTextColor(labelTextColor);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return label;
	}

	private TextView newButton(String text, int color, View.OnClickListener listener) {
		TextView button = new TextView(activity);
		// 12 dp converted to pixels: at density 2.0 the padding is 24 px on each side.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setOnClickListener(listener);
		return button;
	}

	public void show() {
		// Built only on the first show; later calls re-show the same dialog and body view.
		if (dialog == null) {
			View body = createBodyView();
			LinearLayout root = new LinearLayout(activity);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setBackgroundColor(0xFFFFFFFF);
			LinearLayout top = new LinearLayout(activity);
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(newButton("取消", 0xFF666666, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			}));
			titleView = new TextView(activity);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(0xFF333333);
			titleView.setText(titleText);
			top.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			top.addView(newButton("确定", okColor, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK closes the dialog and then calls onSubmit; cancel only closes it.
					dismiss();
					onSubmit();
				}
			}));
			root.addView(top);
			if (topLineVisible) {
				View line = new View(activity);
				line.setBackgroundColor(topLineColor);
				root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// This replaces any padding the body had: left, right and bottom become 0.
			body.setPadding(0, topPadding, 0, 0);
			root.addView(body);
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			Window window = dialog.getWindow();
			// A transparent window background removes the dialog frame, so only the white root
			// shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(gravity);
			// Width is the screen width unless setWidth changed it; height wraps the content.
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** 滚轮部分 */
	protected abstract View createBodyView();

	/** 点了确定 */
	protected abstract void onSubmit();
}
