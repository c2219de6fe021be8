package wendu.dsbridge;

/**
 * Part of the small working replacement for DSBridge (not served): receives what a page's handler
 * returned to a DWebView.callHandler call.
 */
public interface OnReturnValue {
	void onValue(String retValue);
}
