package com.github.lzyzsd.jsbridge;

/**
 * Part of the small working replacement for JsBridge (not served): answers a page's message that
 * names no registered handler, acknowledging it with an empty answer.
 */
public class DefaultHandler implements BridgeHandler {
	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			// Answers with an empty string, where JsBridge's DefaultHandler answers with a fixed
			// text.
			function.onCallBack("");
		}
	}
}
