package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/**
 * Stand-in for the Tencent X5 web view (not served): here it is the system's android.webkit.WebView,
 * which X5 itself falls back to when its own core is not loaded.
 */
public class WebView extends android.webkit.WebView {
	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** The X5 core's extension: none, since the system web view is used (as X5 does without its core). */
	public IX5WebViewExtension getX5WebViewExtension() {
		return null;
	}

	/** The view that shows the page: X5 wraps one, the system web view is its own. */
	public android.view.View getView() {
		return this;
	}
}
