package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Stand-in for ShareSDK's one-key share (a share service that can't be had here). It keeps what the
 * caller sets; show() shares nothing and tells the callback that the user cancelled.
 */
public class OnekeyShare {
	/**
	 * Of these values, only "platform" is ever read, to name the Platform passed to onCancel.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Kept but never read: show() opens no panel, so nothing is hidden.
	 */
	private final List<String> hiddenPlatforms = new ArrayList<String>();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setExecuteUrl(String executeUrl) {
		params.put("executeUrl", executeUrl);
	}

	public void setInstallUrl(String installUrl) {
		params.put("installUrl", installUrl);
	}

	public void setViewToShare(View view) {
		params.put("viewToShare", view);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setDialogMode(boolean dialogMode) {
		params.put("dialogMode", dialogMode);
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.add(platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Nothing is shared: the callback hears onCancel for the chosen platform. */
	public void show(Context context) {
		if (callback != null) {
			Object platform = params.get("platform");
			callback.onCancel(new Platform(platform == null ? "" : platform.toString()), Platform.ACTION_SHARE);
		}
	}
}
