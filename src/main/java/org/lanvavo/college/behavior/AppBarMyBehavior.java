/*
 * Keeps a view a fixed 140 dp below a MyAppBarView in a CoordinatorLayout, which calls
 * onDependentViewChanged whenever the bar moves so the child's Y is reset to the bar's Y plus that
 * offset.
 */
package org.lanvavo.college.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyAppBarView;

public class AppBarMyBehavior extends CoordinatorLayout.Behavior<View> {
    private int marginTop;
    /**
     * Built this way, marginTop stays 0 and the child tracks the bar's Y exactly.
     */
    public AppBarMyBehavior() {
    }

    public AppBarMyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        marginTop = BaseUtil.dip2px(context, 140);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof MyAppBarView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        child.setY(dependency.getY() + marginTop);
        return true;
    }
}
