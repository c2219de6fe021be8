package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Part of the IM cloud replacement (io.rong is not served): the receiver of push notifications. No
 * push arrives without the cloud; a broadcast carrying a notification's fields is handed on as one.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

	public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
			PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
			PushNotificationMessage message);

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = new PushNotificationMessage();
		message.setTargetId(intent.getStringExtra("targetId"));
		message.setPushContent(intent.getStringExtra("pushContent"));
		message.setPushData(intent.getStringExtra("pushData"));
		if (ACTION_CLICKED.equals(intent.getAction())) {
			onNotificationMessageClicked(context, PushType.RONG, message);
		} else {
			onNotificationMessageArrived(context, PushType.RONG, message);
		}
	}
}
