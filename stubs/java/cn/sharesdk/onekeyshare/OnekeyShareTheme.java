package cn.sharesdk.onekeyshare;

/** Stand-in for ShareSDK's share panel themes. */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
