/*
 * Exposes MyRefreshLoadmoreLayout under the frame's name, with its own OnStartListener whose
 * callbacks receive this subclass. setOnStartListener wraps the given listener in the parent's
 * listener type and forwards both events to it.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;

import org.lanvavo.college.view.MyRefreshLoadmoreLayout;

/**
 * The frame's pull-to-refresh and load-more layout: MyRefreshLoadmoreLayout, whose start listener
 * is handed this layout.
 */
public class XtomRefreshLoadmoreLayout extends MyRefreshLoadmoreLayout {

	public XtomRefreshLoadmoreLayout(Context context) {
		super(context);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnStartListener(final OnStartListener listener) {
		// The wrapper passes this layout rather than the parent-typed argument, so the listener
		// needs no cast; the listener is captured as given.
		super.setOnStartListener(new MyRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(MyRefreshLoadmoreLayout layout) {
				listener.onStartRefresh(XtomRefreshLoadmoreLayout.this);
			}

			@Override
			public void onStartLoadmore(MyRefreshLoadmoreLayout layout) {
				listener.onStartLoadmore(XtomRefreshLoadmoreLayout.this);
			}
		});
	}

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout layout);

		void onStartLoadmore(XtomRefreshLoadmoreLayout layout);
	}
}
