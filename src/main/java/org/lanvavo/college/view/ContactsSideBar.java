/*
 * Alphabet index strip for a contact list. It draws 26 letters and # evenly down its height, and
 * colours each letter by whether the map given to setHashMap has it as a key. It reports the
 * letter under the finger to a listener whenever that letter changes.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * 通讯录右侧的字母索引条：按住或滑过字母时回调该字母；有联系人的字母以深色显示
 */
public class ContactsSideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private HashMap<String, Integer> hashMap;
	/**
	 * Index of the highlighted letter, or -1 when no finger is down.
	 */
	private int choose = -1;
	private OnTouchingLetterChangedListener listener;

	public ContactsSideBar(Context context) {
		this(context, null);
	}

	public ContactsSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setHashMap(HashMap<String, Integer> hashMap) {
		this.hashMap = hashMap;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			boolean has = hashMap != null && hashMap.containsKey(LETTERS[i]);
			paint.setColor(i == choose ? 0xFF3399FF : has ? 0xFF333333 : 0xFFBBBBBB);
			// Each letter sits in a slot of height/27, with its baseline a quarter slot above the
			// slot's bottom. On a 540 px bar the first baseline is at 15.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This uses the same even split as drawing: at height 540, a y of 45 gives 2.25, which
		// truncates to 2, the letter C.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			break;
		default:
			// The listener fires only when the finger enters a different letter, and touches above
			// or below the strip are ignored.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
		}
		invalidate();
		// Consuming every event keeps move events coming while the finger slides along the bar.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
