package com.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the guide library's overlay: dims the screen, cuts the highlighted areas out of
 * the dimming, shows each area's decoration, and on a tap tells its listener whether the tap fell
 * in a highlighted area, then goes away.
 */
public class GuideView extends FrameLayout implements View.OnClickListener {

	/** Told when the guide goes away, and whether the tap that closed it was on a highlight. */
	public interface OnDismissListener {
		void dismiss();

		void areaClick(boolean isClick);
	}

	public interface GuideListener extends OnDismissListener {
	}

	public interface OnGuideListener extends OnDismissListener {
	}

	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<ViewInfo> viewInfos = new ArrayList<ViewInfo>();
	private List<LayoutStyle> layoutStyles = new ArrayList<LayoutStyle>();
	private HighlightShape shape = HighlightShape.Rectangle;
	private int dimAlpha = 170;
	private int[] pointCorrect = new int[2];
	private OnDismissListener listener;
	private float touchX = -1, touchY = -1;

	public GuideView(Context context) {
		super(context);
		setWillNotDraw(false);
		setClickable(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setViewInfos(List<ViewInfo> viewInfos) {
		this.viewInfos = viewInfos;
		invalidate();
	}

	public List<ViewInfo> getViewInfos() {
		return viewInfos;
	}

	public void setLayoutStyles(List<LayoutStyle> layoutStyles) {
		this.layoutStyles = layoutStyles;
	}

	/** Shows each decoration beside its highlighted area. */
	void showDecorations() {
		for (int i = 0; i < layoutStyles.size() && i < viewInfos.size(); i++) {
			layoutStyles.get(i).showDecorationOnScreen(viewInfos.get(i), this);
		}
	}

	public void setLightType(LightType type) {
		setShape(HighlightShape.valueOf(type.name()));
	}

	void setShape(HighlightShape shape) {
		this.shape = shape;
		invalidate();
	}

	/** How dark the dimming is, 0 to 255. */
	public void setAlpha(int alpha) {
		dimAlpha = alpha;
		invalidate();
	}

	/** The overlay's own position on the screen, which taps are measured from. */
	public void setPointCorrect(int[] point) {
		pointCorrect = point;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.dispatchTouchEvent(event);
	}

	/** A tap anywhere closes the guide; the listener hears whether it was on a highlight. */
	@Override
	public void onClick(View v) {
		boolean inArea = false;
		for (ViewInfo info : viewInfos) {
			if (touchX >= info.offsetX && touchX <= info.offsetX + info.width && touchY >= info.offsetY
					&& touchY <= info.offsetY + info.height) {
				inArea = true;
			}
		}
		OnDismissListener l = listener;
		dismiss();
		if (l != null) {
			l.areaClick(inArea);
		}
	}

	public void dismiss() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		OnDismissListener l = listener;
		listener = null;
		if (l != null) {
			l.dismiss();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(dimAlpha << 24);
		for (ViewInfo info : viewInfos) {
			RectF r = new RectF(info.offsetX, info.offsetY, info.offsetX + info.width, info.offsetY + info.height);
			switch (shape) {
			case Circle:
				canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, clearPaint);
				break;
			case Oval:
				canvas.drawOval(r, clearPaint);
				break;
			case RoundRect:
				canvas.drawRoundRect(r, info.radiusX, info.radiusY, clearPaint);
				break;
			default:
				canvas.drawRect(r, clearPaint);
			}
		}
		canvas.restoreToCount(layer);
	}
}
