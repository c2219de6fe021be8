package com.github.mikephil.charting.charts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnAnimationListener;
import com.github.mikephil.charting.listener.OnChartTapUpListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Small replacement for the chart library's pie chart: draws the slices (clockwise from the
 * rotation angle) with a hole and centre text, grows in when animated, spins, moves the selected
 * slice out, and reports taps on a slice or on the centre.
 */
public class PieChart extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PieData data;
	private float[] drawAngles = new float[0];
	private float rotationAngle = 270f;
	private float holeRadiusPercent = 50f;
	private float transparentCircleRadiusPercent = 55f;
	private boolean holeTransparent;
	private boolean drawHole = true;
	private boolean drawCenterText = true;
	private boolean drawYValues = true;
	private boolean usePercentValues;
	private String centerText = "";
	private float phase = 1f;
	private int highlighted = -1;
	private OnChartValueSelectedListener selectedListener;
	private OnAnimationListener animationListener;
	private OnChartTapUpListener tapUpListener;
	private float downX, downY;

	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setData(PieData data) {
		this.data = data;
		computeAngles();
		invalidate();
	}

	private void computeAngles() {
		PieDataSet set = data.getDataSet();
		float sum = set.getYValueSum();
		drawAngles = new float[set.getEntries().size()];
		for (int i = 0; i < drawAngles.length; i++) {
			drawAngles[i] = sum == 0 ? 0 : set.getEntries().get(i).getVal() / sum * 360f;
		}
	}

	/** Each slice's angle in degrees, in entry order. */
	public float[] getDrawAngles() {
		return drawAngles;
	}

	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
	}

	public void setHoleRadius(float percent) {
		holeRadiusPercent = percent;
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadiusPercent = percent;
	}

	/**
	 * The description is ignored and never drawn, while MPAndroidChart draws it in a corner of the
	 * chart.
	 */
	public void setDescription(String description) {
	}

	public void setDrawYValues(boolean draw) {
		drawYValues = draw;
	}

	/**
	 * Ignored: no slice labels are drawn from x values, while MPAndroidChart draws them on the
	 * slices.
	 */
	public void setDrawXValues(boolean draw) {
	}

	public void setDrawCenterText(boolean draw) {
		drawCenterText = draw;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
		invalidate();
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	/** Turning by touch is not offered; rotation changes only through spin(). */
	public void setRotationEnabled(boolean enabled) {
	}

	public void setUsePercentValues(boolean percent) {
		usePercentValues = percent;
	}

	public void setCenterText(String text) {
		centerText = text == null ? "" : text;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		selectedListener = l;
	}

	public void setOnAnimationListener(OnAnimationListener l) {
		animationListener = l;
	}

	public void setOnChartTapUpListener(OnChartTapUpListener l) {
		tapUpListener = l;
	}

	/** Grows the slices in over the longer of the two durations, then tells onAnimationEnd. */
	public void animateXY(int durationX, int durationY) {
		// One phase from 0 to 1 scales every slice's sweep over the longer duration;
		// MPAndroidChart animates its X and Y phases separately, each over its own duration.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(durationX, durationY));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				phase = 1f;
				if (animationListener != null) {
					animationListener.onAnimationEnd();
				}
			}
		});
		animator.start();
	}

	/** Turns the pie from one rotation angle to another, then tells onSpinAnimationEnd. */
	public void spin(int durationMillis, float fromAngle, float toAngle) {
		ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setRotationAngle((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animationListener != null) {
					animationListener.onSpinAnimationEnd();
				}
			}
		});
		animator.start();
	}

	/** Moves out the slice with the x index; a null or empty array clears the selection. */
	public void highlightValues(Highlight[] highs) {
		highlighted = highs == null || highs.length == 0 ? -1 : highs[0].getXIndex();
		// The selection listener is told on every call here, while MPAndroidChart's
		// highlightValues only sets the highlight and redraws.
		if (selectedListener != null) {
			if (highlighted < 0) {
				selectedListener.onNothingSelected();
			} else {
				selectedListener.onValueSelected(data.getDataSet().getEntries().get(highlighted), highs[0].getDataSetIndex());
			}
		}
		invalidate();
	}

	public void highlightValue(int xIndex, int dataSetIndex) {
		highlightValues(xIndex < 0 ? null : new Highlight[] { new Highlight(xIndex, dataSetIndex) });
	}

	/** The x index of the selected slice, or -1. */
	public int getNowHighlight() {
		return highlighted;
	}

	/** The pie's centre in the view. */
	public PointF getCenterOffsets() {
		return new PointF(getWidth() / 2f, getHeight() / 2f);
	}

	private float radius() {
		float shift = data == null ? 0 : data.getDataSet().getSelectionShift();
		return Math.min(getWidth(), getHeight()) / 2f - shift;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || getWidth() == 0) {
			return;
		}
		PieDataSet set = data.getDataSet();
		PointF c = getCenterOffsets();
		float r = radius();
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		float angle = rotationAngle;
		float sum = set.getYValueSum();
		for (int i = 0; i < drawAngles.length; i++) {
			float sweep = drawAngles[i] * phase;
			float shift = i == highlighted ? set.getSelectionShift() : 0;
			double mid = Math.toRadians(angle + sweep / 2);
			float dx = (float) Math.cos(mid) * shift, dy = (float) Math.sin(mid) * shift;
			RectF oval = new RectF(c.x - r + dx, c.y - r + dy, c.x + r + dx, c.y + r + dy);
			paint.setXfermode(null);
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, angle + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
			if (drawYValues && sweep > 0 && phase == 1f) {
				float val = set.getEntries().get(i).getVal();
				String label = usePercentValues ? Math.round(sum == 0 ? 0 : val / sum * 100) + "%" : String.valueOf(val);
				float lr = drawHole ? r * (1 + holeRadiusPercent / 100f) / 2 : r * 0.6f;
				canvas.drawText(label, c.x + (float) Math.cos(mid) * lr, c.y + (float) Math.sin(mid) * lr, textPaint);
			}
			angle += sweep;
		}
		if (drawHole) {
			paint.setColor(Color.WHITE);
			paint.setAlpha(100);
			canvas.drawCircle(c.x, c.y, r * transparentCircleRadiusPercent / 100f, paint);
			paint.setAlpha(255);
			if (holeTransparent) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			canvas.drawCircle(c.x, c.y, r * holeRadiusPercent / 100f, paint);
			paint.setXfermode(null);
		}
		canvas.restoreToCount(layer);
		if (drawCenterText && drawHole) {
			String[] lines = centerText.split("\n");
			float lineHeight = textPaint.getTextSize() * 1.2f;
			float y = c.y - lineHeight * (lines.length - 1) / 2f;
			for (String line : lines) {
				canvas.drawText(line, c.x, y, textPaint);
				y += lineHeight;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && data != null) {
			float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				return true;
			}
			PointF c = getCenterOffsets();
			float dx = event.getX() - c.x, dy = event.getY() - c.y;
			double dist = Math.sqrt(dx * dx + dy * dy);
			if (tapUpListener == null || dist > radius()) {
				return true;
			}
			if (drawHole && dist < radius() * holeRadiusPercent / 100f) {
				tapUpListener.onChartCenterTapUp();
				return true;
			}
			// A tap on a slice only goes to the tap listener with that slice's index; the slice is
			// not highlighted and the selection listener is not called, while MPAndroidChart's
			// touch handling highlights a tapped slice and reports it as selected.
			int index = indexForAngle((float) Math.toDegrees(Math.atan2(dy, dx)));
			if (index >= 0) {
				tapUpListener.onChartTapUp(new Highlight(index, 0));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The slice under an angle measured clockwise from 3 o'clock, or -1. */
	private int indexForAngle(float angle) {
		float a = ((angle - rotationAngle) % 360f + 360f) % 360f;
		float start = 0;
		for (int i = 0; i < drawAngles.length; i++) {
			if (a >= start && a < start + drawAngles[i]) {
				return i;
			}
			start += drawAngles[i];
		}
		return -1;
	}
}
