package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for JsBridge's web view (not served). A page sends a message through the
 * "WebViewJavascriptBridge" interface: send(handlerName, data, callbackId) runs the handler
 * registered under that name (the default handler when there is none), on the main thread, and its
 * answer goes to the page's callback of that id.
 */
public class BridgeWebView extends WebView {
	public static final String BRIDGE_NAME = "WebViewJavascriptBridge";
	private final Map<String, BridgeHandler> handlers = new HashMap<>();
	private BridgeHandler defaultHandler = new DefaultHandler();
	private final Handler main = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Pages reach Java through this added JavaScript interface, while JsBridge injects its own
		// script into the page and passes messages through a custom URL scheme.
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	public void registerHandler(String name, BridgeHandler handler) {
		if (handler != null) {
			handlers.put(name, handler);
		}
	}

	/** What the page's script reaches as window.WebViewJavascriptBridge. */
	public class Bridge {
		@JavascriptInterface
		public void send(final String handlerName, final String data, final String callbackId) {
			main.post(new Runnable() {
				@Override
				public void run() {
					BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
					(handler != null ? handler : defaultHandler).handler(data, new CallBackFunction() {
						@Override
						public void onCallBack(String answer) {
							if (callbackId != null) {
								evaluateJavascript("window.WebViewJavascriptBridge._handleResponse("
										+ JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null);
							}
						}
					});
				}
			});
		}
	}
}
