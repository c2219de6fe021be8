package com.github.lzyzsd.jsbridge;

/** Part of the small working replacement for JsBridge (not served): a Java handler a page can call. */
public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
