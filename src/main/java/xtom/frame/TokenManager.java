/*
 * Single shared holder of token state and of the listeners waiting for a token. Callers register
 * with addListener, and notifyTokenListeners calls onGetToken on every registered listener. The
 * expiry flag, the in-flight request flag and the timing fields are read and written under one
 * static lock.
 */
package xtom.frame;

import java.util.ArrayList;

/**
 * 用于处理获取token延迟，保证在token获取到之后再执行需要的操作
 * */
public class TokenManager extends BaseManager {

	private static TokenManager instance;
	private ArrayList<TokenListener> listeners;
	private static Object lock = new Object();
	private boolean tokenExpired = false;
	private boolean requesting = false;
	private long lastRequestTime;
	private long tokenTime;

	private TokenManager() {
	}

	public static TokenManager getInstance() {
		if (instance == null) {
			instance = new TokenManager();
		}
		return instance;
	}
	
	public void addListener(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null) {
				listeners = new ArrayList<TokenListener>();
			}
			listeners.add(listener);
		}
	}
	
	public void removeListener(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0) {
				return;
			}
			// Matches by reference identity and removes only the first match, so a listener added
			// twice must be removed twice.
			boolean exist = false;
			int position = 0;
			for (TokenListener l : listeners) {
				if (l == listener) {
					exist = true;
					break;
				}
				position++;
			}
			if (exist) {
				listeners.remove(position);
			}
		}
	}
	
	public void notifyTokenListeners(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0) {
				return;
			}
			for (TokenListener l : listeners) {
				l.onGetToken();
			}
		}
	}
	
	public boolean isTokenExpired() {
		synchronized (lock) {
			return tokenExpired;
		}
	}
	
	public void setTokenExpired(boolean tokenExpired) {
		synchronized (lock) {
			if (tokenExpired) {
				// Marking the token expired is throttled to once per 1000 ms after the last mark
				// or clear. For example, if it is cleared at t=0, a mark at t=500 is ignored, and
				// one at t=1200 is kept and restarts the window.
				if (System.currentTimeMillis() - lastRequestTime >= 1000) {
					lastRequestTime = System.currentTimeMillis();
					this.tokenExpired = tokenExpired;
				}
			} else {
				lastRequestTime = System.currentTimeMillis();
				this.tokenExpired = false;
			}
		}
	}
	
	public boolean isRequesting() {
		synchronized (lock) {
			return requesting;
		}
	}
	
	public void setRequesting(boolean requesting) {
		synchronized (lock) {
			this.requesting = requesting;
		}
	}
	
	public void setTokenTime(long time) {
		this.tokenTime = time;
	}
	
	public void checkTokenExpiry() {
		synchronized (lock) {
			//token过期时间设置为20分钟
			if (System.currentTimeMillis() - tokenTime > 20 * 60 * 1000) {
				tokenExpired = true;
			}
		}
	}
}
