/*
 * A TextView that draws ruled lines under its text like notepaper. onDraw paints the rules with
 * the text paint recoloured to mLineColor and then lets TextView draw the text on top. Each rule
 * sits mlp pixels below an estimated baseline, and consecutive rules are one line height apart.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NoteText extends TextView {
    /**
     * Pixel gap between a text baseline and the rule drawn under it.
     */
    private int mlp=8;
    private Bitmap mBitmap;
    private int mLineColor;
    private Context mContext;

    public NoteText(Context context) {
        super(context);
        this.mContext = context;
    }

    public NoteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Only the attribute constructor defaults to light grey; the one-argument constructor
        // leaves 0, which keeps the paint's current colour.
        this.mLineColor = 0xffd9d9d9;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = getPaint();
        // This recolours TextView's own text paint, not a separate Paint.
        if (mLineColor != 0) {
            p.setColor(mLineColor);
        }
        int lineHeight = getLineHeight();
        int top = getPaddingTop();
        int left = getPaddingLeft();
        float ts = this.getTextSize();
        // The first baseline is estimated as the top padding plus the text size.
        int baseline = (int) (top + ts);
        // Top-left gravity keeps the text rows lined up with rules counted from the top padding.
        this.setGravity(Gravity.TOP | Gravity.LEFT);
        // Rows that fit in the view. For example, height 400 and line height 50 give 8; with 3
        // text lines, 3 rules are drawn and then 4 more (i from 4 to 7), 7 in all.
        int lineCount=getHeight() / lineHeight;
        int lineNum= getLineCount();
        if (lineCount> lineNum){
            for (int i = 0; i<lineNum; i++){
                // Each rule runs from the left padding to getRight() minus that padding.
                canvas.drawLine(left, mlp +baseline, getRight() - left, mlp +baseline, p);
                baseline += lineHeight;
            }
            for (int i = (lineNum+1);i<lineCount;i++){
                canvas.drawLine(left, mlp +baseline, getRight() - left, mlp +baseline, p);
                baseline+=lineHeight;
            }
        }else {
            for (int i = 0; i<lineNum; i++){
                canvas.drawLine(left, mlp +baseline, getRight() - left, mlp +baseline, p);
                baseline += lineHeight;
            }
        }
        canvas.translate(0, 0);
        super.onDraw(canvas);
    }

    /**
     * 设置line的颜色
     *
     * @param color
     */
    public void setLineColor(int color) {
        this.mLineColor = color;
        invalidate();
    }

    public void recycledBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            boolean isrecycle = mBitmap.isRecycled();
            mBitmap = null;
        }
        System.gc();
    }

    /**
     * 设置line的颜色，根据id值
     *
     * @param resId
     */
    public void setLineColorId(int resId) {
        // Resolves a colour resource id; setLineColor instead takes an ARGB value.
        this.mLineColor = getResources().getColor(resId);
        invalidate();
    }
}
