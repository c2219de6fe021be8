package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's platform (third-party sign-in and share service, which can't be had here).
 * No account is ever authorised: asking for the user's profile answers that the user did not sign in
 * (the listener's onCancel).
 */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Never authorised here. */
	public boolean isAuthValid() {
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Empty here; in ShareSDK, true turns off sign-in through the platform's own app.
	 */
	public void SSOSetting(boolean disable) {
	}

	/** The user did not sign in: the listener hears onCancel. */
	public void showUser(String account) {
		if (listener != null) {
			listener.onCancel(this, ACTION_USER_INFOR);
		}
	}
}
