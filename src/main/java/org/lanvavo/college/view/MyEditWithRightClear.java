/*
 * An EditText that shows a right-hand clear icon while it holds text; tapping the icon area
 * empties the field. A TextWatcher calls setEditTextDrawable on every change to show or hide that
 * icon. The overridden setCompoundDrawables stores the drawables passed to it in dLeft and dRight,
 * which the refresh reuses. hideRightClear moves the icon into tempRight, and showRightClear
 * restores it or loads a default delete icon.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import xtom.frame.R;

/**
 * 右边带清空按钮的编辑文本框
 */
public class MyEditWithRightClear extends EditText {
    private final String TAG = "MyEditText";
    private Drawable dLeft;
    private Drawable dRight;
    private Drawable tempRight;
    private boolean isHideRightClearEnable = false;
    private Rect rBounds;
    private boolean hasdeal = false;

    public MyEditWithRightClear(Context context) {
        super(context);
        initEditText();
    }

    public MyEditWithRightClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    private void initEditText() {
        setEditTextDrawable();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEditTextDrawable();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });
    }

    /**
     * 设置左右图标
     */
    public void setEditTextDrawable() {
        // Empty text shows only the left icon; otherwise the stored right icon is added. After
        // hideRightClear, dRight is null, so no right icon appears until showRightClear runs.
        if (this.getText().toString().length() == 0) {
            this.setCompoundDrawables(dLeft, null, null, null);
        } else {
            this.setCompoundDrawables(dLeft, null, dRight, null);
        }
    }

    /**
     * 隐藏右边的清空按钮
     */
    public void hideRightClear() {
        isHideRightClearEnable = true;
        // Passing null for the left side also clears dLeft through the override, so later
        // refreshes show no left icon.
        this.setCompoundDrawables(null, null, null, null);
        if (dRight != null) {
            tempRight = dRight;
            dRight = null;
        }
    }

    /**
     * 显示右边的清空按钮
     */
    public void showRightClear() {
        isHideRightClearEnable = false;
        if (tempRight != null) {
            dRight = tempRight;
        } else {
            // setCompoundDrawables draws nothing unless bounds are set, hence the explicit
            // intrinsic-size bounds.
            dRight = getResources().getDrawable(R.drawable.delete_img);
            dRight.setBounds(0, 0, dRight.getIntrinsicWidth(), dRight.getIntrinsicHeight());
        }
        // Shows the icon even if the text is empty; it also clears dLeft, because left is passed
        // as null.
        this.setCompoundDrawables(null, null, dRight, null);

    }

    /**
     * 设置右边清空按钮是否隐藏
     *
     * @param enable 隐藏为true
     */
    public void setHideRightClearEnable(boolean enable) {
        isHideRightClearEnable = enable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The drawables are kept so the clear button still works after the view is attached again.
        rBounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger release counts as a tap on the icon, and only while a right icon is
        // stored.
        if (dRight != null && event.getAction() == MotionEvent.ACTION_UP) {
            rBounds = dRight.getBounds();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The hit zone runs from the width minus the icon's right bound and both horizontal
            // paddings up to the full width. For example, width 600, icon right 48 and paddings
            // 16+16 make taps with x ≥ 520 clear the text.
            if (x >= (this.getWidth() - rBounds.right - getPaddingLeft() - getPaddingRight())
                    && x <= this.getWidth()
                    && y >= 0
                    && y <= this.getHeight()) {
                setText("");
                // Turning the release into a cancel keeps the parent from handling it as an
                // ordinary tap after the text is cleared.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable dLeft, Drawable dTop, Drawable dRight, Drawable dBottom) {
        // A null right drawable keeps the previous dRight, so the refresh's null on empty text
        // does not lose the icon. The left one is always replaced.
        if (dRight != null) {
            this.dRight = dRight;
        }
        this.dLeft = dLeft;
        super.setCompoundDrawables(dLeft, dTop, dRight, dBottom);
    }

}
