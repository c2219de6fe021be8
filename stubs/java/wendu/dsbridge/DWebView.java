package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for DSBridge's web view (not served). A page reaches the Java object
 * given to setJavascriptInterface through the "_dsbridge" interface: call(method, args) runs the
 * object's @JavascriptInterface method of that name, with args as a JSONObject; when args name a
 * callback ("_dscbstub") the method gets a CompletionHandler, whose answer is handed to that page
 * function. callHandler runs a page handler and hands what the page returns (returnValue) to the
 * OnReturnValue.
 */
public class DWebView extends com.tencent.smtt.sdk.WebView {
	public static final String BRIDGE_NAME = "_dsbridge";
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<Integer, OnReturnValue> returns = new HashMap<>();
	private Object javascriptInterface;
	private OnScrollChangeListener onScrollChangeListener;
	private int callId;

	public DWebView(Context context) {
		super(context);
		init();
	}

	public DWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
	}

	public void setJavascriptInterface(Object object) {
		javascriptInterface = object;
	}

	public void callHandler(String method, Object[] args) {
		callHandler(method, args, null);
	}

	public void callHandler(String method, Object[] args, OnReturnValue handler) {
		int id = ++callId;
		if (handler != null) {
			returns.put(id, handler);
		}
		JSONArray arguments = new JSONArray();
		for (int i = 0; args != null && i < args.length; i++) {
			arguments.put(args[i]);
		}
		String script = "window._handleMessageFromNative(" + quote(method) + "," + arguments + "," + id + ")";
		evaluate(script);
	}

	/** Told when the page scrolls and when the view comes back (resumes). */
	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);

		void onRemumeView();
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		onScrollChangeListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onRemumeView();
		}
	}

	private void evaluate(final String script) {
		main.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript(script, null);
			}
		});
	}

	private static String quote(Object value) {
		return value == null ? "null" : JSONObject.quote(String.valueOf(value));
	}

	/** What the page's script reaches as window._dsbridge. */
	public class Bridge {
		@JavascriptInterface
		public String call(String method, String args) throws Exception {
			final JSONObject json = args == null || args.isEmpty() ? new JSONObject() : new JSONObject(args);
			final String callback = json.optString("_dscbstub", null);
			json.remove("_dscbstub");
			Object target = javascriptInterface;
			if (target == null) {
				return "";
			}
			if (callback == null) {
				Method m = target.getClass().getMethod(method, JSONObject.class);
				if (!m.isAnnotationPresent(JavascriptInterface.class)) {
					return "";
				}
				Object result = m.invoke(target, json);
				return result == null ? "" : result.toString();
			}
			Method m = target.getClass().getMethod(method, JSONObject.class, CompletionHandler.class);
			if (!m.isAnnotationPresent(JavascriptInterface.class)) {
				return "";
			}
			m.invoke(target, json, new CompletionHandler<Object>() {
				@Override
				public void complete(Object retValue) {
					answer(retValue, true);
				}

				@Override
				public void complete() {
					answer(null, true);
				}

				@Override
				public void setProgressData(Object value) {
					answer(value, false);
				}

				private void answer(Object value, boolean last) {
					evaluate("window." + callback + "(" + quote(value) + ")" + (last ? ";delete window." + callback : ""));
				}
			});
			return "";
		}

		@JavascriptInterface
		public void returnValue(final int id, final String value) {
			main.post(new Runnable() {
				@Override
				public void run() {
					OnReturnValue handler = returns.remove(id);
					if (handler != null) {
						handler.onValue(value);
					}
				}
			});
		}
	}
}
