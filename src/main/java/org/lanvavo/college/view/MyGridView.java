/*
 * A GridView that measures tall enough to show every row, so it can sit inside a scrolling parent.
 * It also pauses Universal Image Loader while the grid is scrolled or flung.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 不滚动，全展示的GridView
 */
public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
        init(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The two true flags pause loading both during touch scrolling and during flings;
        // ImageLoader must be configured before this view is created.
        this.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec; with AT_MOST the grid
        // takes its full content height instead of a bounded one.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
