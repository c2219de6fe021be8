/*
 * Callback that each registered listener receives once a token is available.
 */
package xtom.frame;

public interface TokenListener {
	/**
	 * 当token获取到后调用该回调
	 */
	public void onGetToken();
}
