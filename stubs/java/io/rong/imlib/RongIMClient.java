/*
 * Nothing leaves the process, so pushContent, pushData and other cloud-only arguments are ignored
 * throughout. Callbacks run at once on the caller's thread, except those of sendMessage made off
 * the main thread, unlike the SDK, whose callbacks arrive later on the main thread.
 */
package io.rong.imlib;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * Part of the IM cloud replacement (io.rong is not served): the client and, in place of the cloud,
 * the store of conversations and messages, kept on this machine for the run. The token that
 * connects is the user's id. A message sent is stored in its conversation; a message from another
 * user comes in through {@link #receiveMessage}, which a driver step or test calls, and goes the
 * same way as one from the cloud: stored, counted unread, handed to the receive listener.
 */
public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN(-1, "unknown"), RC_MSG_SEND_FAIL(30001, "send failed"), RC_NET_UNAVAILABLE(30002,
				"network unavailable"), NOT_IN_DISCUSSION(21406, "not in discussion"), NOT_IN_GROUP(22406,
						"not in group"), FORBIDDEN_IN_GROUP(22408, "forbidden in group"), NOT_IN_CHATROOM(23406,
								"not in chatroom"), FORBIDDEN_IN_CHATROOM(23408, "forbidden in chatroom"), KICKED_FROM_CHATROOM(
										23409, "kicked from chatroom"), REJECTED_BY_BLACKLIST(405,
												"rejected by blacklist"), RC_REAL_TIME_LOCATION_SUCCESS(0,
														"success"), RC_REAL_TIME_LOCATION_IS_ON_GOING(34002, "on going");

		private final int code;
		private final String msg;

		ErrorCode(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getValue() {
			return code;
		}

		public String getMessage() {
			return msg;
		}

		public static ErrorCode valueOf(int code) {
			for (ErrorCode c : values()) {
				if (c.code == code) {
					return c;
				}
			}
			return UNKNOWN;
		}
	}

	public abstract static class ResultCallback<T> {
		/** A holder for a value that callbacks share. */
		public static class Result<T> {
			public T t;
		}

		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);
	}

	public abstract static class OperationCallback extends ResultCallback<Object> {
		public abstract void onSuccess();

		@Override
		public final void onSuccess(Object o) {
			onSuccess();
		}
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public abstract static class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode e);
	}

	public abstract static class SendImageMessageCallback {
		public abstract void onAttached(Message message);

		public abstract void onError(Message message, ErrorCode code);

		public abstract void onSuccess(Message message);

		public abstract void onProgress(Message message, int progress);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			NETWORK_UNAVAILABLE(-1), CONNECTED(0), CONNECTING(1), DISCONNECTED(2), KICKED_OFFLINE_BY_OTHER_CLIENT(
					3), TOKEN_INCORRECT(4), SERVER_INVALID(5);

			private final int value;

			ConnectionStatus(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}

			public String getMessage() {
				return name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
			}
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface TypingStatusListener {
		void onTypingStatusChanged(Conversation.ConversationType type, String targetId, java.util.Collection<?> typingUsers);
	}

	public interface RealTimeLocationListener {
		void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

		void onReceiveLocation(double latitude, double longitude, String userId);

		void onReceiveLocationWithType(double latitude, double longitude, RealTimeLocationType type, String userId);

		void onParticipantsJoin(String userId);

		void onParticipantsQuit(String userId);

		void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);
	}

	/** Told of each message stored, sent, received or changed, and of each change of connection. */
	public interface StoreObserver {
		void onMessage(Message message, boolean received);

		void onStoreChanged();

		void onConnectionChanged(ConnectionStatusListener.ConnectionStatus status);
	}

	private static final RongIMClient INSTANCE = new RongIMClient();

	private final List<Message> messages = new ArrayList<>();
	private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
	private final List<StoreObserver> observers = new CopyOnWriteArrayList<>();
	private int nextMessageId = 1;
	/** Conversations set to do-not-disturb, kept also for those that have no message yet. */
	private final java.util.Set<String> muted = new java.util.HashSet<>();
	private String currentUserId;
	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private OnReceiveMessageListener receiveListener;
	private ConnectionStatusListener connectionListener;

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	/** Connects as the user whose id is the token. */
	public static RongIMClient connect(String token, ConnectCallback callback) {
		INSTANCE.doConnect(token, callback);
		return INSTANCE;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		INSTANCE.receiveListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		INSTANCE.connectionListener = listener;
	}

	/**
	 * The body is empty: the listener is dropped and never called, unlike the SDK, which reports
	 * the typing status of other users to it.
	 */
	public static void setTypingStatusListener(TypingStatusListener listener) {
	}

	public void addStoreObserver(StoreObserver observer) {
		observers.add(observer);
	}

	public void removeStoreObserver(StoreObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Any non-empty token connects at once, with no check by a server; only an empty or null token
	 * gives onTokenIncorrect.
	 */
	private void doConnect(String token, ConnectCallback callback) {
		if (TextUtils.isEmpty(token)) {
			setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
			if (callback != null) {
				callback.onTokenIncorrect();
			}
			return;
		}
		currentUserId = token;
		setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		if (callback != null) {
			callback.onSuccess(currentUserId);
		}
	}

	public void disconnect() {
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	public void logout() {
		disconnect();
		currentUserId = null;
	}

	private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
		status = s;
		if (connectionListener != null) {
			connectionListener.onChanged(s);
		}
		for (StoreObserver o : observers) {
			o.onConnectionChanged(s);
		}
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.getValue() + "/" + targetId;
	}

	private synchronized Message store(Message m, Message.MessageDirection direction, String senderUserId) {
		Message stored = m.getMessageId() > 0 ? getMessage(m.getMessageId()) : null;
		if (stored != null) { // sent again once its file is uploaded: the same row, not a second one
			messages.set(messages.indexOf(stored), m);
			return m;
		}
		m.setMessageId(nextMessageId++);
		if (m.getUId() == null) { // the cloud's unique id of the message
			m.setUId(java.util.UUID.randomUUID().toString());
		}
		m.setMessageDirection(direction);
		m.setSenderUserId(senderUserId);
		long now = System.currentTimeMillis();
		if (m.getSentTime() == 0) {
			m.setSentTime(now);
		}
		m.setReceivedTime(now);
		messages.add(m);
		String k = key(m.getConversationType(), m.getTargetId());
		Conversation c = conversations.remove(k);
		if (c == null) {
			c = Conversation.obtain(m.getConversationType(), m.getTargetId(), null);
			if (muted.contains(k)) {
				c.setNotificationStatus(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
			}
		}
		conversations.put(k, c);
		if (direction == Message.MessageDirection.RECEIVE && m.getContent() != null
				&& MessageContent.isCounted(m.getContent().getClass())) {
			c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
		}
		latest(c, m);
		return m;
	}

	private static void latest(Conversation c, Message m) {
		c.setLatestMessage(m.getContent());
		c.setLatestMessageId(m.getMessageId());
		c.setObjectName(m.getObjectName());
		c.setSenderUserId(m.getSenderUserId());
		c.setSentTime(m.getSentTime());
		c.setReceivedTime(m.getReceivedTime());
		c.setSentStatus(m.getSentStatus());
		c.setReceivedStatus(m.getReceivedStatus());
	}

	private void changed(Message m, boolean received) {
		for (StoreObserver o : observers) {
			if (m != null) {
				o.onMessage(m, received);
			}
			o.onStoreChanged();
		}
	}

	private boolean connected() {
		return status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
	}

	/** Stores a message of the current user; it is sent when connected, and failed otherwise. */
	private Message sendStored(Message message) {
		store(message, Message.MessageDirection.SEND, currentUserId);
		message.setSentStatus(connected() ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
		refreshLatest(message);
		return message;
	}

	private synchronized void refreshLatest(Message m) {
		Conversation c = conversations.get(key(m.getConversationType(), m.getTargetId()));
		if (c != null && c.getLatestMessageId() == m.getMessageId()) {
			latest(c, m);
		}
	}

	/** As the cloud's client does, the callbacks of a send made off the main thread come on the main thread. */
	public Message sendMessage(final Message message, String pushContent, String pushData,
			final IRongCallback.ISendMessageCallback callback) {
		sendStored(message);
		if (callback != null && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			changed(message, false);
			new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
				callback.onAttached(message);
				sent(message, callback);
			});
			return message;
		}
		if (callback != null) {
			callback.onAttached(message);
		}
		changed(message, false);
		if (callback != null) {
			sent(message, callback);
		}
		return message;
	}

	private static void sent(Message message, IRongCallback.ISendMessageCallback callback) {
		if (message.getSentStatus() == Message.SentStatus.SENT) {
			callback.onSuccess(message);
		} else {
			callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
		}
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
		sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, SendMessageCallback callback, ResultCallback<Message> result) {
		Message m = Message.obtain(targetId, type, content);
		sendStored(m);
		if (result != null) {
			result.onSuccess(m);
		}
		changed(m, false);
		if (callback != null) {
			if (m.getSentStatus() == Message.SentStatus.SENT) {
				callback.onSuccess(m.getMessageId());
			} else {
				callback.onError(m.getMessageId(), ErrorCode.RC_NET_UNAVAILABLE);
			}
		}
	}

	public void sendMediaMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMediaMessageCallback callback) {
		sendMessage(message, pushContent, pushData, callback);
	}

	/** Stores the message as sending; the app uploads its file and reports to the uploader. */
	public void sendMediaMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
		store(message, Message.MessageDirection.SEND, currentUserId);
		message.setSentStatus(Message.SentStatus.SENDING);
		refreshLatest(message);
		changed(message, false);
		callback.onAttached(message, new IRongCallback.MediaMessageUploader(message, callback));
	}

	/** The app's upload ended: the file's remote address goes into the content and the message is sent. */
	void uploaded(Message message, Uri remote) {
		MessageContent content = message.getContent();
		if (content instanceof FileMessage) {
			((FileMessage) content).setFileUrl(remote);
		} else if (content instanceof ImageMessage) {
			((ImageMessage) content).setRemoteUri(remote);
		}
		message.setSentStatus(connected() ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
		refreshLatest(message);
		changed(message, false);
	}

	public void sendImageMessage(Message message, String pushContent, String pushData,
			SendImageMessageCallback callback) {
		sendStored(message);
		if (callback != null) {
			callback.onAttached(message);
			// Progress jumps straight to 100 with no upload, unlike the SDK, which reports the
			// upload's progress step by step.
			callback.onProgress(message, 100);
		}
		changed(message, false);
		if (callback != null) {
			if (message.getSentStatus() == Message.SentStatus.SENT) {
				callback.onSuccess(message);
			} else {
				callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
			}
		}
	}

	/**
	 * A message from another user arrives, as the cloud would deliver it: it is stored in the
	 * conversation (a private one is named by the sender), counted unread, and handed on.
	 */
	public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content) {
		Message m = Message.obtain(type == Conversation.ConversationType.PRIVATE ? senderUserId : targetId, type,
				content);
		m.setSentStatus(Message.SentStatus.RECEIVED);
		store(m, Message.MessageDirection.RECEIVE, senderUserId);
		if (receiveListener != null) {
			// The count of messages left is always 0 here, since messages arrive one at a time; in
			// the SDK it tells how many of a batch are still to come.
			receiveListener.onReceived(m, 0);
		}
		changed(m, true);
		return m;
	}

	public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content, ResultCallback<Message> callback) {
		Message m = Message.obtain(targetId, type, content);
		boolean mine = senderUserId == null || senderUserId.equals(currentUserId);
		m.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
		store(m, mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE,
				senderUserId == null ? currentUserId : senderUserId);
		changed(m, false);
		if (callback != null) {
			callback.onSuccess(m);
		}
		return m;
	}

	/** The newest messages of a conversation, newest first. */
	public synchronized List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
		List<Message> found = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
			Message m = messages.get(i);
			if (m.getConversationType() == type && m.getTargetId().equals(targetId)) {
				found.add(m);
			}
		}
		return found;
	}

	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
			ResultCallback<List<Message>> callback) {
		callback.onSuccess(getLatestMessages(type, targetId, count));
	}

	/** Messages older than the given one (all when it is -1), newest first. */
	public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId,
			int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
		List<Message> found = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0 && found.size() < count; i--) {
			Message m = messages.get(i);
			if (m.getConversationType() == type && m.getTargetId().equals(targetId)
					&& (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)) {
				found.add(m);
			}
		}
		callback.onSuccess(found);
	}

	public synchronized Message getMessage(int messageId) {
		for (Message m : messages) {
			if (m.getMessageId() == messageId) {
				return m;
			}
		}
		return null;
	}

	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		synchronized (this) {
			for (Iterator<Message> it = messages.iterator(); it.hasNext();) {
				Message m = it.next();
				for (int id : messageIds) {
					if (m.getMessageId() == id) {
						it.remove();
						resetLatest(m.getConversationType(), m.getTargetId());
					}
				}
			}
		}
		changed(null, false);
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	private void resetLatest(Conversation.ConversationType type, String targetId) {
		Conversation c = conversations.get(key(type, targetId));
		if (c == null) {
			return;
		}
		List<Message> last = getLatestMessages(type, targetId, 1);
		if (last.isEmpty()) {
			c.setLatestMessage(null);
			c.setLatestMessageId(0);
		} else {
			latest(c, last.get(0));
		}
	}

	public boolean setMessageSentStatus(int messageId, Message.SentStatus sentStatus) {
		Message m = getMessage(messageId);
		if (m == null) {
			return false;
		}
		m.setSentStatus(sentStatus);
		refreshLatest(m);
		changed(null, false);
		return true;
	}

	public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
		boolean done = setMessageSentStatus(messageId, sentStatus);
		if (callback != null) {
			callback.onSuccess(done);
		}
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		synchronized (this) {
			Conversation c = conversations.get(key(type, targetId));
			if (c != null) {
				c.setUnreadMessageCount(0);
			}
			for (Message m : messages) {
				if (m.getConversationType() == type && m.getTargetId().equals(targetId)) {
					m.getReceivedStatus().setRead();
				}
			}
		}
		changed(null, false);
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	/** Conversations of the given types (all when none are given), top ones first, then newest first. */
	public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
		List<Conversation> list = new ArrayList<>();
		List<Conversation.ConversationType> wanted = types == null ? null : Arrays.asList(types);
		for (Conversation c : conversations.values()) {
			if (wanted == null || wanted.isEmpty() || wanted.contains(c.getConversationType())) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				if (a.isTop() != b.isTop()) {
					return a.isTop() ? -1 : 1;
				}
				return Long.compare(b.getSentTime(), a.getSentTime());
			}
		});
		return list;
	}

	public void getConversationList(ResultCallback<List<Conversation>> callback,
			Conversation.ConversationType... types) {
		callback.onSuccess(getConversationList(types));
	}

	public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
		return conversations.get(key(type, targetId));
	}

	public void getConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Conversation> callback) {
		callback.onSuccess(getConversation(type, targetId));
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		boolean removed;
		synchronized (this) {
			removed = conversations.remove(key(type, targetId)) != null;
		}
		changed(null, false);
		if (callback != null) {
			callback.onSuccess(removed);
		}
	}

	public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
			ResultCallback<Boolean> callback) {
		Conversation c = getConversation(type, targetId);
		if (c != null) {
			c.setTop(isTop);
		}
		changed(null, false);
		if (callback != null) {
			callback.onSuccess(c != null);
		}
	}

	/** Mutes a conversation (DO_NOT_DISTURB) or lets it notify again (NOTIFY). */
	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status,
			ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		synchronized (this) {
			String k = key(type, targetId);
			if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
				muted.add(k);
			} else {
				muted.remove(k);
			}
			Conversation c = conversations.get(k);
			if (c != null) {
				c.setNotificationStatus(status);
			}
		}
		changed(null, false);
		if (callback != null) {
			callback.onSuccess(status);
		}
	}

	public void getTotalUnreadCount(ResultCallback<Integer> callback) {
		int total = 0;
		for (Conversation c : getConversationList()) {
			total += c.getUnreadMessageCount();
		}
		callback.onSuccess(total);
	}

	/** The searchable words of a content: its text, file name or notice. */
	static String searchableText(MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof FileMessage) {
			return ((FileMessage) content).getName();
		} else if (content instanceof RichContentMessage) {
			return ((RichContentMessage) content).getTitle() + " " + ((RichContentMessage) content).getContent();
		} else if (content instanceof InformationNotificationMessage) {
			return ((InformationNotificationMessage) content).getMessage();
		}
		return content == null ? null : new String(content.encode());
	}

	/** Conversations of the given types whose messages of the given type names hold the keyword. */
	public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
			ResultCallback<List<SearchConversationResult>> callback) {
		List<SearchConversationResult> results = new ArrayList<>();
		List<String> names = objectNames == null ? null : Arrays.asList(objectNames);
		for (Conversation c : getConversationList(types)) {
			int count = 0;
			synchronized (this) {
				for (Message m : messages) {
					if (m.getConversationType() == c.getConversationType() && m.getTargetId().equals(c.getTargetId())
							&& (names == null || names.contains(m.getObjectName()))) {
						String text = searchableText(m.getContent());
						if (text != null && !TextUtils.isEmpty(keyword) && text.contains(keyword)) {
							count++;
						}
					}
				}
			}
			if (count > 0) {
				results.add(new SearchConversationResult(c, count));
			}
		}
		callback.onSuccess(results);
	}

	/** The messages of a conversation that hold the keyword, newest first. */
	public synchronized void searchMessages(Conversation.ConversationType type, String targetId, String keyword,
			int count, long beginTime, ResultCallback<List<Message>> callback) {
		List<Message> found = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			String text = searchableText(m.getContent());
			if (m.getConversationType() == type && m.getTargetId().equals(targetId) && text != null
					&& text.contains(keyword) && (beginTime == 0 || m.getSentTime() < beginTime)
					&& (count <= 0 || found.size() < count)) {
				found.add(m);
			}
		}
		callback.onSuccess(found);
	}

	/** Replaces a sent message with a recall notice. */
	public void recallMessage(Message message, String pushContent, ResultCallback<RecallNotificationMessage> callback) {
		// The recall is only local: the content is swapped for the notice and no one else is told,
		// unlike the SDK, which recalls the message through the cloud for all parties.
		RecallNotificationMessage notice = new RecallNotificationMessage(currentUserId, System.currentTimeMillis(),
				message.getObjectName());
		message.setContent(notice);
		refreshLatest(message);
		changed(message, false);
		if (callback != null) {
			callback.onSuccess(notice);
		}
	}

	/**
	 * Nothing is sent or stored; success is reported at once, unlike the SDK, which sends a read
	 * receipt request to the other party.
	 */
	public void sendReadReceiptRequest(Message message, OperationCallback callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Always IDLE, whatever the conversation, since this stub keeps no live-location session.
	 */
	public RealTimeLocationConstant.RealTimeLocationStatus getRealTimeLocationCurrentState(
			Conversation.ConversationType type, String targetId) {
		return RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE;
	}

	/** Live location needs the cloud and a device: it is not available here. */
	public RealTimeLocationConstant.RealTimeLocationErrorCode getRealTimeLocation(Conversation.ConversationType type,
			String targetId) {
		return RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_NOT_INIT;
	}

	/**
	 * The body is empty and the listener is never called, unlike the SDK, which reports location
	 * updates and participants to it.
	 */
	public void addRealTimeLocationListener(Conversation.ConversationType type, String targetId,
			RealTimeLocationListener listener) {
	}

	/**
	 * The body is empty, since no session is ever started here.
	 */
	public void quitRealTimeLocation(Conversation.ConversationType type, String targetId) {
	}

	/** The cloud's part when another client connects as the same user: this one is put off line. */
	public void kickedOffline() {
		setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
	}
}
