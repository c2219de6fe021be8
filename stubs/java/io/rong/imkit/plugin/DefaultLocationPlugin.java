package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * Part of the IM cloud replacement (io.rong is not served): the "+" panel's location entry. It asks
 * the app's location provider for a place and sends it.
 */
public class DefaultLocationPlugin implements IPluginModule {

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(Color.rgb(52, 168, 83));
	}

	@Override
	public String obtainTitle(Context context) {
		return "Location";
	}

	@Override
	public void onClick(Fragment currentFragment, final RongExtension extension) {
		RongIM.LocationProvider provider = RongContext.getInstance().getLocationProvider();
		if (provider == null) {
			return;
		}
		provider.onStartLocation(currentFragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				RongIM.getInstance().sendLocationMessage(
						Message.obtain(extension.getTargetId(), extension.getConversationType(), message), null, null,
						null);
			}

			@Override
			public void onFailure(String msg) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
