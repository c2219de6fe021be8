/*
 * Custom view that draws its items as centred text rows of equal height. The selected row sits in
 * the middle between two divider lines, with offset rows above and below it. A drag moves the rows
 * with the finger while selectedIndex follows the nearest row. On release the view snaps to that
 * row and calls the listener only if the index differs from where the drag started. With
 * cycleDisable false, indices wrap so the list looks endless.
 */
package com.brirobex.commonview.pictimeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动换项，松手后停在最近的一项并回调OnItemSelectListener
 */
public class WheelView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> items = new ArrayList<>();
	private String label = "";
	private int selectedIndex;
	private int offset = 3;
	private float lineSpaceMultiplier = 2f;
	private int textPadding = -1;
	private int textSizeSp = 16;
	private int textColorNormal = 0xFFAAAAAA, textColorFocus = 0xFF333333;
	private boolean cycleDisable = true;
	private boolean useWeight = true;
	private boolean textSizeAutoFit = true;
	private DividerConfig dividerConfig = new DividerConfig();
	private float dragY, dragStartY;
	private int dragStartIndex;
	private OnItemSelectListener onItemSelectListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT);
	}

	public void setItems(List<String> items, int index, String label) {
		// The caller's list is kept by reference, not copied.
		this.items = items == null ? new ArrayList<String>() : items;
		this.label = label == null ? "" : label;
		// Clamped into the list: with an empty list, min gives -1 and max turns it into 0.
		selectedIndex = Math.max(0, Math.min(index, this.items.size() - 1));
		// requestLayout is needed because the widest item sets the measured width.
		requestLayout();
		invalidate();
	}

	public void setItems(List<String> items, int index) {
		setItems(items, index, "");
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setLineSpaceMultiplier(float lineSpaceMultiplier) {
		// At least 1, so rows are never shorter than the text.
		this.lineSpaceMultiplier = Math.max(1f, lineSpaceMultiplier);
	}

	public void setTextPadding(int textPadding) {
		this.textPadding = textPadding;
	}

	public void setTextSize(int sp) {
		this.textSizeSp = sp;
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	public void setTextColor(int normal, int focus) {
		textColorNormal = normal;
		textColorFocus = focus;
	}

	public void setDividerConfig(DividerConfig dividerConfig) {
		this.dividerConfig = dividerConfig == null ? new DividerConfig() : dividerConfig;
	}

	public void setOffset(int offset) {
		// At least one row is always shown above and below the middle.
		this.offset = Math.max(1, offset);
	}

	public void setCycleDisable(boolean cycleDisable) {
		this.cycleDisable = cycleDisable;
	}

	public void setUseWeight(boolean useWeight) {
		this.useWeight = useWeight;
	}

	public void setTextSizeAutoFit(boolean textSizeAutoFit) {
		this.textSizeAutoFit = textSizeAutoFit;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.onItemSelectListener = listener;
	}

	/** 选中项改变时调用 */
	protected void onItemSelected(int index) {
		if (onItemSelectListener != null) {
			onItemSelectListener.onItemSelected(index);
		}
	}

	private float textSizePx() {
		return textSizeSp * getResources().getDisplayMetrics().scaledDensity;
	}

	/** 每一项的高度 */
	public int getItemHeight() {
		// 16 sp at scaledDensity 3 is 48 px; with a multiplier of 2.5 each row is 120 px.
		return (int) (textSizePx() * lineSpaceMultiplier);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSizePx());
		int width = 0;
		for (String item : items) {
			// Width is the widest item plus its label. A negative textPadding means one text size
			// of padding on each side.
			width = Math.max(width, (int) paint.measureText(item + label));
		}
		int pad = textPadding < 0 ? (int) textSizePx() : textPadding;
		setMeasuredDimension(resolveSize(width + pad * 2, widthMeasureSpec),
				resolveSize(getItemHeight() * (offset * 2 + 1), heightMeasureSpec));
	}

	private int indexAt(int i) {
		int n = items.size();
		if (cycleDisable) {
			return i >= 0 && i < n ? i : -1;
		}
		// Wraps negative indices too: i = -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4.
		return n == 0 ? -1 : ((i % n) + n) % n;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// During a drag the rows are drawn from the start index, moved by the finger distance, so
		// they slide smoothly instead of jumping as selectedIndex changes.
		int base = dragging ? dragStartIndex : selectedIndex;
		float drag = dragging ? dragY - dragStartY : 0;
		// Extra rows cover those dragged into view: a drag of 2.4 rows draws 3 more on each side.
		int extra = (int) Math.abs(drag / itemHeight) + 1;
		paint.setTextSize(textSizePx());
		for (int i = -offset - extra; i <= offset + extra; i++) {
			int index = indexAt(base + i);
			if (index < 0) {
				continue;
			}
			float y = centerY + i * itemHeight + drag;
			String text = items.get(index) + label;
			if (textSizeAutoFit) {
				float size = textSizePx();
				while (size > 8 && paint.measureText(text) > getWidth()) {
					paint.setTextSize(--size);
				}
			}
			// During a drag selectedIndex is already the nearest row, so the highlight moves with
			// the finger.
			paint.setColor(index == selectedIndex ? textColorFocus : textColorNormal);
			// Adding a third of the text size to y moves the baseline down so the text sits
			// roughly centred on the row.
			canvas.drawText(text, getWidth() / 2f, y + paint.getTextSize() / 3, paint);
			paint.setTextSize(textSizePx());
		}
		if (dividerConfig.visible) {
			paint.setColor(dividerConfig.color);
			// The dividers sit half a row above and below the centre, framing the middle row.
			canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
			canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		}
	}

	private boolean dragging;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Not consuming touches on an empty list also keeps clampIndex from working with a size of
		// 0.
		if (items.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops parent views from taking the vertical drag for their own scrolling.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			dragStartY = dragY = event.getY();
			dragStartIndex = selectedIndex;
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			dragY = event.getY();
			// Dragging down moves to earlier items: start 5, rows 120 px, drag +250 px,
			// round(2.08) = 2, so index 3.
			selectedIndex = clampIndex(dragStartIndex - Math.round((dragY - dragStartY) / getItemHeight()));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragY = event.getY();
			int index = clampIndex(dragStartIndex - Math.round((dragY - dragStartY) / getItemHeight()));
			dragging = false;
			selectedIndex = index;
			invalidate();
			// Releasing on the row where the drag started does not notify the listener.
			if (index != dragStartIndex) {
				onItemSelected(index);
			}
			break;
		}
		return true;
	}

	private int clampIndex(int index) {
		int n = items.size();
		// Called only after the empty check in onTouchEvent, so n is at least 1 in the modulo.
		return cycleDisable ? Math.max(0, Math.min(index, n - 1)) : ((index % n) + n) % n;
	}

	/** 分隔线的设置 */
	public static class DividerConfig {
		private boolean visible = true;
		private boolean shadowVisible = false;
		private int color = 0xFF83CDE6;

		public DividerConfig setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public DividerConfig setShadowVisible(boolean shadowVisible) {
			this.shadowVisible = shadowVisible;
			return this;
		}

		public DividerConfig setColor(int color) {
			this.color = color;
			return this;
		}
	}

	public interface OnItemSelectListener {
		void onItemSelected(int index);
	}
}
