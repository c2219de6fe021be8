/*
 * A floating view placed in a window through WindowManager, which the user can drag. Drag moves
 * change the window's LayoutParams.x and y inside limits read from Prefs. On release the view
 * slides to the nearer left or right edge, and that edge position and y are saved under
 * floatplay_x and floatplay_y. The shared flag inAnimation stops new drags from being intercepted
 * while the slide runs.
 */
package org.lanvavo.college.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import xtom.frame.util.Prefs;

public class FloatPlayView extends LinearLayout {

    private static final String TAG = "FloatPlayView";
    /**
     * lastX and lastY are raw screen coordinates; in onTouchEvent they are reset on each move, so
     * each change is a step between two events.
     */
    float lastX, lastY, changeX, changeY;
    int newX, newY;
    private int floatplay_maxx;
    private int floatplay_maxy;
    private int floatplay_minx;
    private int floatplay_miny;
    private WindowManager windowManager;
    private boolean moved = false;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private ValueAnimator sideValueAnimator;
    private int moveoldx;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * True while the edge slide runs; the animator listener clears it on end or cancel.
     */
    private boolean inAnimation = false;
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            inAnimation = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            inAnimation = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public FloatPlayView(Context context) {
        super(context);
        init(context);
    }

    public FloatPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        floatplay_minx = 0;
        // The bounds come from Prefs under these keys; minimum x is fixed at 0.
        floatplay_maxx = Prefs.getInt(context, "floatplay_maxx");
        floatplay_miny = Prefs.getInt(context, "floatplay_miny");
        floatplay_maxy = Prefs.getInt(context, "floatplay_maxy");
        windowManager = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (inAnimation) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getRawX();
                downY = ev.getRawY();
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                Log.w(TAG, "onInterceptTouchEvent ACTION_DOWN: lastX=" + lastX);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                changeX = ev.getRawX() - lastX;
                changeY = ev.getRawY() - lastY;
                // Takes the gesture only when a move, measured from the down point, goes right or
                // down; other moves are left to the children.
                if (changeX > 0 || changeY > 0) {
                    return true;
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (moved) {
                    // Slides to an edge only after a real drag; a plain tap just saves the
                    // position.
                    startSideAnimation();
                }
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                savePosition();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                changeX = ev.getRawX() - lastX;
                changeY = ev.getRawY() - lastY;
                if (mLayoutParams == null) {
                    // Fetched on the first drag; the cast needs the view to have been added
                    // through WindowManager.
                    mLayoutParams = (WindowManager.LayoutParams) getLayoutParams();
                }
                newX = (int) (mLayoutParams.x + changeX);
                newY = (int) (mLayoutParams.y + changeY);
                updateXY(newX, newY);
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                moved = true;
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Clamps x to [0, maxx - width] and y to [miny, maxy - height]; for example, with maxx 1080
     * and a width of 200, x 950 becomes 880.
     */
    private void updateXY(int newx, int newy) {
        if (newx < 0) {
            newx = 0;
        } else {
            if (getWidth() + newx > floatplay_maxx) {
                newx = floatplay_maxx - getWidth();
            }
        }
        if (newy < floatplay_miny) {
            newy = floatplay_miny;
        } else {
            if (getHeight() + newy > floatplay_maxy) {
                newy = floatplay_maxy - getHeight();
            }
        }
        mLayoutParams.x = newx;
        mLayoutParams.y = newy;
        // Moves the window itself; this is why each update goes through windowManager rather than
        // a normal relayout.
        windowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Saves the edge the view snaps to, not its current x: with a width of 200 and x of 500, the
     * centre 600 is past 540, so 880 is stored. It does nothing before the first drag.
     */
    private void savePosition() {
        if (mLayoutParams != null) {
            int savex;
            int viewW = getWidth();
            if (viewW / 2 + mLayoutParams.x > floatplay_maxx / 2) {
                savex = floatplay_maxx - getWidth();
            } else {
                savex = 0;
            }
            Prefs.putInt(getContext(), "floatplay_x", savex);
            Prefs.putInt(getContext(), "floatplay_y", mLayoutParams.y);
        }
    }

    public void startSideAnimation() {
        if (mLayoutParams == null) {
            return;
        }
        int viewW = getWidth();
        int diff = 0;
        if (viewW / 2 + mLayoutParams.x > floatplay_maxx / 2) {
            // diff is how far to move to the chosen edge; the animator runs from 0 to diff, and
            // each frame adds that value to the starting x in moveoldx.
            diff = floatplay_maxx - getWidth() - mLayoutParams.x;
        } else {
            diff = floatplay_minx - mLayoutParams.x;
        }
        sideValueAnimator = ValueAnimator.ofInt(0, diff);
        moveoldx = mLayoutParams.x;
        sideValueAnimator.addUpdateListener(animatorUpdateListener);
        sideValueAnimator.addListener(animatorListener);
        // For example, a 380 px slide with maxx 1080 lasts 380 * 1200 / 1080 = 422 ms.
        int duration = Math.abs(diff) * 1200 / floatplay_maxx; //越宽时间越长
        sideValueAnimator.setDuration(duration);
        // Set before start so drags arriving during the slide are not intercepted.
        inAnimation = true;
        if (!sideValueAnimator.isRunning()) {
            sideValueAnimator.start();
        }
    }

    /**
     * Shares mLayoutParams with the drag code; it only runs after startSideAnimation has checked
     * that the params are not null.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Integer toX = (Integer) animation.getAnimatedValue();
            mLayoutParams.x = toX + moveoldx;
            windowManager.updateViewLayout(FloatPlayView.this, mLayoutParams);
        }
    };
}
