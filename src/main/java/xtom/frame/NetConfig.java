/*
 * Global, mutable network settings: retry count, request encoding, a 20,000 ms connect timeout,
 * and a cache switch with durations in seconds (600 and 300).
 */
package xtom.frame;

public class NetConfig {
	/** 访问方式 */
	public static int requestMethod = 0;
	/** 重试次数 */
	public static int retryTimes = 3;
	/** 访问采用的编码 */
	public static String encoding = "UTF-8";
	/** 超时时间 */
	public static int connectTimeout = 20 * 1000;
	/** 允许缓存 */
	public static boolean enabled = true;
	/** 缓存时长单位秒 */
	public static int cacheDuration = 10 * 60;
	/** 较短的缓存时长单位秒 */
	public static int cacheShortDuration = 5 * 60;

}
