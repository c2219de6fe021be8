/*
 * Supplies the icon and title for its slot in the extension bar. On click it starts the app's
 * location picking through RongCloudEvent, and a place that comes back is sent straight into the
 * conversation the bar belongs to. It keeps no state between clicks; each click captures its own
 * conversation type and target.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import org.lanvavo.college.R;
import org.lanvavo.college.rongIM.RongCloudEvent;

/**
 * Location plugin of the chat's extension bar: asks the app's location provider (RongCloudEvent,
 * which opens QianDaomMapActivity) for the user's place and sends it into the conversation.
 */
public class LocationInputProvider implements IPluginModule {

	@Override
	public Drawable obtainDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.ease_location_msg);
	}

	@Override
	public String obtainTitle(Context context) {
		return context.getString(R.string.location_title);
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		// Read before the asynchronous request, so the callback sends to the conversation that was
		// open at click time.
		final Conversation.ConversationType conversationType = extension.getConversationType();
		final String targetId = extension.getTargetId();
		RongCloudEvent.getInstance().onStartLocation(currentFragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage locationMessage) {
				// Gives no push content, push data or send callback. The cast selects the overload
				// taking ISendMessageCallback, because a bare null would be ambiguous between
				// overloads.
				RongIM.getInstance().sendLocationMessage(Message.obtain(targetId, conversationType, locationMessage), null, null,
						(IRongCallback.ISendMessageCallback) null);
			}

			// A failure sends nothing and shows nothing to the user.
			@Override
			public void onFailure(String msg) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
