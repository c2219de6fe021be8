package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

/**
 * Stand-in for the X5 web view client (not served): an android.webkit.WebViewClient that hands the
 * system view's page events on to the X5-typed callbacks the app overrides.
 */
public class WebViewClient extends android.webkit.WebViewClient {
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	}

	@Override
	public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
		onPageStarted((WebView) view, url, favicon);
	}

	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		onPageFinished((WebView) view, url);
	}

	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		onReceivedError((WebView) view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
			android.webkit.WebResourceError error) {
		onReceivedError((WebView) view, new WebResourceRequest() {
		}, new WebResourceError() {
		});
	}
}
