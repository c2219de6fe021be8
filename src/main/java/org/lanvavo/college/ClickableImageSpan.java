/*
 * ImageSpan that adds an abstract onClick while drawing and measuring exactly like its parent. It
 * is not a ClickableSpan, so nothing calls onClick automatically; the touch handling that finds
 * this span must call it.
 */
package org.lanvavo.college;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * 点击ImageSpan响应事件
 */
public abstract class ClickableImageSpan extends ImageSpan {

	public ClickableImageSpan(Drawable d) {
		super(d);
	}

	public ClickableImageSpan(Context context, Bitmap b) {
		super(context, b);
	}
	
	@Override
	public Drawable getDrawable() {
		return super.getDrawable();
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, android.graphics.Paint.FontMetricsInt fm) {
		return super.getSize(paint, text, start, end, fm);
	}
	
	/**
	 * 点击监听响应方法
	 * @param widget
	 */
	public abstract void onClick(View widget);
	
}
