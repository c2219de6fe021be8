package cn.sharesdk.framework;

/** Stand-in for ShareSDK's entry point: hands out platforms that never sign in (see Platform). */
public class ShareSDK {
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
