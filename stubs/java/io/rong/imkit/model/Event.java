package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** Part of the IM cloud replacement (io.rong is not served): the events the IM kit posts on its event bus. */
public class Event {

	/** A message arrived from another user. */
	public static class OnReceiveMessageEvent {
		private final Message message;
		private final int left;

		public OnReceiveMessageEvent(Message message, int left) {
			this.message = message;
			this.left = left;
		}

		public Message getMessage() {
			return message;
		}

		public int getLeft() {
			return left;
		}
	}

	/** The upload or download of a media message moved on. */
	public static class OnReceiveMessageProgressEvent {
		private Message message;
		private int progress;

		public Message getMessage() {
			return message;
		}

		public void setMessage(Message message) {
			this.message = message;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
	}

	public static class OnMessageSendErrorEvent {
		private final Message message;
		private final RongIMClient.ErrorCode errorCode;

		public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
			this.message = message;
			this.errorCode = errorCode;
		}

		public Message getMessage() {
			return message;
		}

		public RongIMClient.ErrorCode getErrorCode() {
			return errorCode;
		}
	}

	public static class FileMessageEvent {
		private Message message;
		private int progress;
		private int callBackType;
		private RongIMClient.ErrorCode errorCode;

		public FileMessageEvent() {
		}

		public FileMessageEvent(Message message, int progress, int callBackType, RongIMClient.ErrorCode errorCode) {
			this.message = message;
			this.progress = progress;
			this.callBackType = callBackType;
			this.errorCode = errorCode;
		}

		public Message getMessage() {
			return message;
		}

		public void setMessage(Message message) {
			this.message = message;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public int getCallBackType() {
			return callBackType;
		}

		public void setCallBackType(int type) {
			callBackType = type;
		}

		public RongIMClient.ErrorCode getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(RongIMClient.ErrorCode errorCode) {
			this.errorCode = errorCode;
		}
	}

	/** The store changed: a message was stored, sent, deleted or changed state. */
	public static class MessagesChangedEvent {
		private final Message message;

		public MessagesChangedEvent(Message message) {
			this.message = message;
		}

		public Message getMessage() {
			return message;
		}
	}
}
