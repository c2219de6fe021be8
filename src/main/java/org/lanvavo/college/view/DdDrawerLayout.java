/*
 * Decides who owns a drag in a DrawerLayout by its direction. Once a move has gone past the touch
 * slop from the down point, the layout takes strongly horizontal drags and leaves every other drag
 * to its children. Short moves, down events and other actions go to the superclass. An
 * IllegalArgumentException from the superclass's touch handling is swallowed and reported as not
 * handled.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DdDrawerLayout  extends DrawerLayout {

    /**
     * Holds where the last ACTION_DOWN landed; each move is measured from this point, not from the
     * previous move.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Field initializers run after the super constructor, so getContext() is already set here.
     */
    private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public DdDrawerLayout(Context context) {
        this(context, null);
    }

    public DdDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DdDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean result;
        try {

            final float x = ev.getX();
            final float y = ev.getY();
            // getAction() keeps the pointer-index bits, so secondary-pointer events fall through
            // to the default branch.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    result = super.onInterceptTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int abortX = (int) Math.abs(x - mLastMotionX);
                    final int abortY = (int) Math.abs(y - mLastMotionY);
                    // Compares squared lengths to avoid a square root; with a slop of 8, a 5 by 5
                    // move gives 50, under 64, and goes to the superclass.
                    final boolean flag = abortX * abortX + abortY * abortY > mTouchSlop * mTouchSlop;
                    if (flag) {
                        // intercept only clearly horizontal drags
                        if (abortX > abortY * 4) {
                            // For example, a 40 by 8 move is taken because 40 > 32, while a 30 by
                            // 10 move is left to the child because 30 < 40.
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = super.onInterceptTouchEvent(ev);
                    }
                    break;
                default:
                    result = super.onInterceptTouchEvent(ev);
                    break;
            }
        } catch (IllegalArgumentException e) {
            // A superclass failure counts as not intercepting, so the event still reaches the
            // children.
            result = false;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Starts false so a swallowed exception reports the event as not consumed.
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // ignore
        }
        return result;
    }
}
