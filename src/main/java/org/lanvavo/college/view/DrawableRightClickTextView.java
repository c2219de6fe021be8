/*
 * A TextView that reports taps on its right compound drawable to a separate listener. It remembers
 * the right drawable whenever compound drawables are set. On ACTION_UP it checks whether the
 * release fell in a strip at the right edge. A hit calls the listener and cancels the event, so
 * the normal click does not also fire.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class DrawableRightClickTextView extends TextView {

    /**
     * Holds the current right drawable, or null when there is none; it is kept in step by
     * setCompoundDrawables.
     */
    private Drawable dRight;
    private Rect rBounds;

    public DrawableRightClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null right drawable removes it, so the hit test no longer fires.
        dRight = right;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if (dRight != null) {
                // Drawable bounds are relative to the drawable itself, so only their width is used
                // for the hit strip.
                rBounds = dRight.getBounds();
                final int x = (int)event.getX();
                final int y = (int)event.getY();
                System.out.println("x:/y: "+x+"/"+y);
                System.out.println("bounds: "+rBounds.left+"/"+rBounds.right+"/"+ rBounds.top +"/"
                                    +rBounds.bottom+"/"+rBounds.width()+"/"+getRight()+"/"+getPaddingTop()+"/"+getTop()+"/"+getPaddingRight());
                // Uses view coordinates: with a width of 300, a drawable 40 wide and right padding
                // of 10, any x from 240 to 300 over the full height counts as a hit.
                if (x >= (this.getWidth() - rBounds.width()-getPaddingRight()-getPaddingRight())
                        && x <= (this.getWidth()) && y >= 0 && y <= (this.getHeight())) {

                    // The event is cancelled even when no listener is set, so a tap on the
                    // drawable never acts as a normal click.
                    if (rightDrawableClickListener != null) {
                        rightDrawableClickListener.onClick(this);

                    }

                    // turn the release into a cancel so no normal click fires
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        dRight = null;
        rBounds = null;
        super.finalize();
    }

    /**
     * Set through setOnRightDrawbelClickListener; null means a hit only cancels the click.
     */
    private OnRightDrawableClickListener rightDrawableClickListener;
    public void setOnRightDrawbelClickListener(OnRightDrawableClickListener l) {
        this.rightDrawableClickListener = l;
    }

    public interface OnRightDrawableClickListener {
        void onClick(View v);
    }
}
