package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Message;

/** Part of the IM cloud replacement (io.rong is not served): the callbacks of sending a message. */
public interface IRongCallback {

	interface ISendMessageCallback {
		void onAttached(Message message);

		void onSuccess(Message message);

		void onError(Message message, RongIMClient.ErrorCode errorCode);
	}

	interface ISendMediaMessageCallback extends ISendMessageCallback {
		void onProgress(Message message, int progress);

		void onCanceled(Message message);
	}

	/** A media message whose file the app uploads itself, then reports through the uploader. */
	interface ISendMediaMessageCallbackWithUploader {
		void onAttached(Message message, MediaMessageUploader uploader);

		void onProgress(Message message, int progress);

		void onSuccess(Message message);

		void onError(Message message, RongIMClient.ErrorCode errorCode);

		void onCanceled(Message message);
	}

	/** The app's upload of a media message reports here; success sends the message. */
	class MediaMessageUploader {
		private final Message message;
		private final ISendMediaMessageCallbackWithUploader callback;

		MediaMessageUploader(Message message, ISendMediaMessageCallbackWithUploader callback) {
			this.message = message;
			this.callback = callback;
		}

		public void update(int progress) {
			callback.onProgress(message, progress);
		}

		/**
		 * The message is only marked sent, and only if connected; nothing goes to a server, unlike
		 * the SDK's uploader.
		 */
		public void success(Uri uploaded) {
			RongIMClient.getInstance().uploaded(message, uploaded);
			callback.onSuccess(message);
		}

		public void error() {
			RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED);
			message.setSentStatus(Message.SentStatus.FAILED);
			callback.onError(message, RongIMClient.ErrorCode.RC_MSG_SEND_FAIL);
		}

		public void cancel() {
			RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.CANCELED);
			message.setSentStatus(Message.SentStatus.CANCELED);
			callback.onCanceled(message);
		}
	}
}
