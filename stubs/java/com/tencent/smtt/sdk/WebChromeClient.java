package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

/**
 * Stand-in for the X5 chrome client (not served): an android.webkit.WebChromeClient that hands the
 * system view's title and console messages on to the X5-typed callbacks the app overrides.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return false;
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	@Override
	public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
		return onConsoleMessage(new ConsoleMessage() {
			@Override
			public String message() {
				return message.message();
			}

			@Override
			public int lineNumber() {
				return message.lineNumber();
			}
		});
	}

	@Override
	public void onReceivedTitle(android.webkit.WebView view, String title) {
		onReceivedTitle((WebView) view, title);
	}
}
