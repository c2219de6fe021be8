/*
 * Extends EditText so that a tap places the caret, a drag selects text, and lifting the finger
 * shows either a selection popup (copy, select all, paste, and a button passed to onRenwuBtnClick)
 * or the soft keyboard. A long press with nothing selected instead shows a paste-only popup.
 * onTouchEvent owns the shared state: off is the selection anchor, startLine places both popups,
 * selectString is read by every button and by the long-click check, and downtime/uptime gate the
 * long press. selectString is first set on ACTION_DOWN, which the other handlers rely on having
 * run.
 */
package org.lanvavo.college.view;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.college.R;

public class RechEdit extends EditText {

	/**
	 * off is the character offset under the finger at ACTION_DOWN and stays the fixed selection
	 * anchor; startLine is the smallest line index touched since then, so both popups are placed
	 * above the top of the selection.
	 */
	private int off, startLine = 0;
	private float startX, startY;
	private String selectString;
	private Context mContext;
	private PopupWindowClickListener pwClickLister;
	private PopupWindow mPopWindow;
	private PopupWindow mLongWindow;
	/**
	 * downtime and uptime are compared by the long-click listener; ACTION_DOWN sets both, and only
	 * a real ACTION_UP replaces uptime with the release time.
	 */
	private long downtime=0;
	private long uptime=0;
	/**
	 * Holds the attributes only when the two-argument constructor ran; the other constructors
	 * leave it null.
	 */
	private AttributeSet RechAttrs;

	OnLongClickListener txtLongClick=new OnLongClickListener() {
		
		@SuppressLint("NewApi")
		@Override
		public boolean onLongClick(View arg0) {
			// While the finger is still down after ACTION_DOWN, uptime - downtime is 20 + 500 =
			// 520, which is over 500, so the window shows; once released, the real hold time
			// decides instead.
			if (selectString.isEmpty()&&uptime-downtime>500) {
				showLongClickWindow();
			}
			Log.d("tag","long click");
			// Returning true marks the long click as consumed, so EditText's own long-press
			// handling does not also run.
			return true;
		}
	};

	/**
	 * Only stores the context: no style, background, long-click listener or action-mode callback
	 * is installed on this path.
	 */
	public RechEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d("tag","2个构造函数");
		mContext = context;
	}

	/**
	 * The XML inflation path, and the only constructor that installs the long-click listener and
	 * the action-mode callback.
	 */
	public RechEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		RechAttrs=attrs;
		Log.d("tag","一个构造函数");
		setTextAppearance(context, R.style.alarm_alert);
		mContext = context;
		setOnLongClickListener(txtLongClick);
	 	// onCreateActionMode returns false, which cancels the system's selection action mode, so
	 	// the custom popup is the only selection menu shown.
	 	setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
	}

	/**
	 * Sets top gravity and a transparent background but, unlike the two-argument constructor, no
	 * long-click listener.
	 */
	public RechEdit(Context context) {
		super(context);
		Log.d("tag","3个构造函数");
		mContext = context;
		initialize();
	}

	private void initialize() {
		setGravity(Gravity.TOP);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Overrides without calling super, so no items are added to the context menu.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		Log.d("tag","上下文菜单");
	}

	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking the gesture, so a drag extends the selection
		// instead of scrolling the parent.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		int action = event.getAction();

		Layout layout = getLayout();
		
		// super runs first for every event so EditText keeps its own focus and caret handling;
		// this method still returns true regardless of what super returns.
		super.onTouchEvent(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downtime=System.currentTimeMillis();
			uptime=downtime+20+500;
			requestFocus();
			// Adding getScrollY() turns the touch Y into content coordinates before finding the
			// line, then the X within that line gives the character offset.
			int line = layout.getLineForVertical(getScrollY() + (int) event.getY());
			off = layout.getOffsetForHorizontal(line, (int) event.getX());
			startLine = line;
			Selection.setSelection(getEditableText(), off);
			startX = event.getX();
			startY = event.getY();
			selectString = "";
			break;
		// ACTION_MOVE falls through into the ACTION_UP block, so every move recomputes the
		// selection; the action == ACTION_UP checks below limit the popup, keyboard and uptime to
		// the real release.
		case MotionEvent.ACTION_MOVE:
			super.onTouchEvent(event);
			
		case MotionEvent.ACTION_UP:
			// selectString here is the text from the last move, computed before this event's
			// offset, so a plain tap (empty) shows the keyboard instead of the popup.
			if (action == MotionEvent.ACTION_UP && !selectString.isEmpty()) {
				showPopWindow(startLine);
			}else if(action == MotionEvent.ACTION_UP && selectString.isEmpty()){
				InputMethodManager imm=(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(this, 0); 
			}
			if (action == MotionEvent.ACTION_UP) {
				uptime=System.currentTimeMillis();
			}
			int line2 = layout.getLineForVertical(getScrollY() + (int) event.getY());
			if (startLine > line2) {
				startLine = line2;
			}
			int off2 = layout.getOffsetForHorizontal(line2, (int) event.getX());
			// setSelection accepts an anchor after the end, but substring needs ascending bounds,
			// hence the branch: off 10 and off2 4 give substring(4, 10).
			Selection.setSelection(getEditableText(), off, off2);
			if (off < off2) {
				selectString = getEditableText().toString().substring(off, off2);
			} else {
				selectString = getEditableText().toString().substring(off2, off);
			}
			break;
		}
		return true;
	}

	/**
	 * Builds the popup and its click handlers once, then reuses them; the handlers read
	 * selectString when clicked, not when the popup is built.
	 */
	public void showPopWindow(int line) {
		if (mPopWindow == null) {
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.message_inner_popwindow, null);
			mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopWindow.setFocusable(true);
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());

			contentView.findViewById(R.id.copy_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pwClickLister != null) {
						pwClickLister.onCopyBtnClick(selectString);
					}
					mPopWindow.dismiss();
				}
			});
			
			// Select all leaves the popup open, so copy or paste can follow on the full text.
			contentView.findViewById(R.id.all_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pwClickLister != null) {
						pwClickLister.onAllBtnClick();
					}
					selectString=RechEdit.this.getText().toString();
					Selection.setSelection(getEditableText(), 0, getEditableText().length());
				}
			});
			
			contentView.findViewById(R.id.to_renwu_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pwClickLister != null) {
						pwClickLister.onRenwuBtnClick(selectString);
					}
					mPopWindow.dismiss();
				}
			});
			
			contentView.findViewById(R.id.paste_button).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					// 获取复制、粘贴板的内容
					if (mClipboardManager.getText() != null && !mClipboardManager.getText().toString().trim().isEmpty()) {
						// With nothing selected, the clipboard text is inserted at the caret;
						// clipboard text that is null or only whitespace is ignored entirely.
						if (selectString.isEmpty()) {
							getText().insert(getSelectionStart(), mClipboardManager.getText());
						}else{
							// Replaces only the selected range with the clipboard text.
							getText().replace(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()), mClipboardManager.getText());
						}
					}
					mPopWindow.dismiss();
				}
			});
		}

		// Measures with UNSPECIFIED to learn the content height before the popup has been shown.
		mPopWindow.getContentView().measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int dy = getHeight() + mPopWindow.getContentView().getMeasuredHeight() + 10 - line * getLineHeight();
		mPopWindow.showAsDropDown(this, 0, dy * -1);
	}

	/**
	 * Returns the text from the last touch handling or select all; it is empty after a plain tap.
	 */
	public String getSelectedString() {
		return selectString;
	}
	
	public AttributeSet getRechAttrs() {
		return RechAttrs;
	}

	public void setRechAttrs(AttributeSet rechAttrs) {
		RechAttrs = rechAttrs;
	}

	/**
	 * May be null; each button checks before calling it.
	 */
	public void setPopupWindowClickListener(PopupWindowClickListener l) {
		this.pwClickLister = l;
	}

	public interface PopupWindowClickListener {

		void onRenwuBtnClick(String str);

		void onCopyBtnClick(String str);
		
		void onAllBtnClick();

	}
	
	/**
	 * Lazily builds a single-button popup that inserts clipboard text at the caret; unlike the
	 * selection popup's paste, text that is only whitespace is still inserted.
	 */
	protected void showLongClickWindow() {
		if (mLongWindow == null) {
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.message_inner_longclick, null);
			mLongWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mLongWindow.setFocusable(true);
			mLongWindow.setBackgroundDrawable(new BitmapDrawable());

			((TextView) contentView.findViewById(R.id.paste_button)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager mClipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					if (mClipboardManager.getText() != null) {
						getText().insert(getSelectionStart(), mClipboardManager.getText());
					}
					mLongWindow.dismiss();
				}
			});
		}
		
		mLongWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Same placement formula as showPopWindow, using startLine from the last touch.
		int dy = getHeight() + mLongWindow.getContentView().getMeasuredHeight() + 10 - startLine * getLineHeight();
		mLongWindow.showAsDropDown(this, 0, dy * -1);
	}

}
