package io.rong.imkit.manager;

import android.net.Uri;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/** Part of the IM cloud replacement (io.rong is not served): sends chosen pictures as picture messages, one each. */
public class SendImageManager {

	private static final SendImageManager INSTANCE = new SendImageManager();

	public static SendImageManager getInstance() {
		return INSTANCE;
	}

	public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> images, boolean isFull) {
		for (Uri image : images) {
			Uri local = image.getScheme() == null ? Uri.parse("file://" + image.toString()) : image;
			RongIM.getInstance().sendImageMessage(Message.obtain(targetId, type, ImageMessage.obtain(local, local, isFull)),
					null, null, null);
		}
	}

	/** Pictures are sent at once here, so none is left to cancel. */
	public void cancelSendingImage(Conversation.ConversationType type, String targetId, int messageId) {
	}
}
