/*
 * Lets a child view react to vertical nested scrolling from an XRecyclerView, RecyclerView or
 * NestedScrollView in a CoordinatorLayout. Only scrolls with a vertical axis are accepted, and
 * pre-scroll and scroll events are logged. When the scrolling view leaves part of an upward scroll
 * unconsumed, that distance is passed as a move event to the PullRefreshView stored in the child's
 * tag, and the scrolling view loses focus. The child's tag must therefore hold a PullRefreshView
 * before such a scroll happens.
 */
package org.lanvavo.college.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.lanvavo.college.view.PullRefreshView;

public class NewsBehavior extends CoordinatorLayout.Behavior<View>{

    public NewsBehavior() {
    }

    public NewsBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof XRecyclerView || dependency instanceof RecyclerView || dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        Log.w("NewsBehavior", "onStartNestedScroll: nestedScrollAxes=" + nestedScrollAxes);
        // A horizontal-only scroll gives false here, so no later nested-scroll callbacks arrive
        // for it.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        Log.w("NewsBehavior", "onNestedPreScroll: dy=" + dy);
        if(target instanceof XRecyclerView) {
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.w("NewsBehavior", "151 onNestedScroll: dyConsumed=" + dyConsumed + ",dyUnconsumed=" + dyUnconsumed);
        // A negative dyUnconsumed means the list could not scroll further toward its top, for
        // example -20 when the user keeps pulling down at the first row, and that -20 is what the
        // pull view receives.
        if(dyUnconsumed < 0) {
            ((PullRefreshView) child.getTag()).onPullTouchEvent(MotionEvent.ACTION_MOVE, dyUnconsumed);
            target.clearFocus();
        }
    }
}
