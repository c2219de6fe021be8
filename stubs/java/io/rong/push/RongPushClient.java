package io.rong.push;

/** Part of the IM cloud replacement (io.rong is not served): the push client; push needs the cloud, so only its conversation types are here. */
public class RongPushClient {

	public enum ConversationType {
		NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6), APP_PUBLIC_SERVICE(
				7), PUBLIC_SERVICE(8), PUSH_SERVICE(9);

		private final int value;

		ConversationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name().toLowerCase();
		}

		public static ConversationType setValue(int code) {
			for (ConversationType t : values()) {
				if (t.value == code) {
					return t;
				}
			}
			return PRIVATE;
		}
	}

	/**
	 * Does nothing here; the push SDK cancels the notifications it showed.
	 */
	public static void clearAllNotifications(android.content.Context context) {
	}
}
