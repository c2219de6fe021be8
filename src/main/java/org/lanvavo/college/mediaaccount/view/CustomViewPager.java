/*
 * Adds nothing to ViewPager; the two constructors let it be built in code or inflated from XML,
 * where the attribute-set form is required.
 */
package org.lanvavo.college.mediaaccount.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The emoji pages' pager. */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
