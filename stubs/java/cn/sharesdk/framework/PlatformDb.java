package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's stored account of a platform: empty, since no one signs in here. */
public class PlatformDb {
	/**
	 * Never filled here, so every getter gives null.
	 */
	private final HashMap<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return values.get("userID");
	}

	public String getUserName() {
		return values.get("nickname");
	}

	public String getUserIcon() {
		return values.get("icon");
	}
}
