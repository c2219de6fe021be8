package io.rong.push;

/** Part of the IM cloud replacement (io.rong is not served): which push channel brought a notification. */
public enum PushType {
	RONG, XIAOMI, HUAWEI, MEIZU, FCM, GOOGLE_GCM, UNKNOWN
}
