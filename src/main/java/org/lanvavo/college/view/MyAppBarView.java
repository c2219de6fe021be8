/*
 * Subclasses AppBarLayout without changing behaviour, exposing the code and XML-inflation
 * constructors.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class MyAppBarView extends AppBarLayout {
    public MyAppBarView(Context context) {
        super(context);
    }
    public MyAppBarView(Context context,AttributeSet attributeSet) {
        super(context, attributeSet);
    }

}
