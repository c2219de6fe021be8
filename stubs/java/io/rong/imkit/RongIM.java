package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

/**
 * Part of the IM cloud replacement (io.rong is not served): the IM kit. It sends through the
 * client's store on this machine, tells the app's send listener before and after, opens the
 * conversation screens by their rong:// addresses, and posts each stored or received message on
 * the kit's event bus so that open screens refresh.
 */
public class RongIM {

	public enum SentMessageErrorCode {
		UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_IN_GROUP(22406), FORBIDDEN_IN_GROUP(22408), NOT_IN_CHATROOM(
				23406), REJECTED_BY_BLACKLIST(405), NOT_FOLLOWED(29106);

		private final int code;

		SentMessageErrorCode(int code) {
			this.code = code;
		}

		public int getValue() {
			return code;
		}

		public static SentMessageErrorCode setValue(int code) {
			for (SentMessageErrorCode c : values()) {
				if (c.code == code) {
					return c;
				}
			}
			return UNKNOWN;
		}
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationClick(Context context, View view, UIConversation conversation);
	}

	public interface LocationProvider {
		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String msg);
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	public interface RequestPermissionsListener {
		void onPermissionRequest(String[] permissions, int requestCode);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface IGroupMemberCallback {
		void onGetGroupMembersResult(List<UserInfo> members);
	}

	public interface IGroupMembersProvider {
		void getGroupMembers(String groupId, IGroupMemberCallback callback);
	}

	private static final RongIM INSTANCE = new RongIM();
	private final Map<String, Discussion> discussions = new HashMap<>();

	private RongIM() {
		RongIMClient.getInstance().addStoreObserver(new RongIMClient.StoreObserver() {
			@Override
			public void onMessage(Message message, boolean received) {
				if (received) {
					RongContext.getInstance().getEventBus().post(new Event.OnReceiveMessageEvent(message, 0));
				}
			}

			@Override
			public void onStoreChanged() {
				RongContext.getInstance().getEventBus().post(new Event.MessagesChangedEvent(null));
			}

			@Override
			public void onConnectionChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
				RongContext.getInstance().getEventBus().post(status);
			}
		});
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	/**
	 * The body is empty, so no message type is registered here, while the real
	 * RongIM.registerMessageType adds the content class to the types the kit can handle.
	 */
	public static void registerMessageType(Class<? extends MessageContent> type) {
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		RongContext.getInstance().registerMessageTemplate(provider);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.setConnectionStatusListener(listener);
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		RongContext.getInstance().conversationBehaviorListener = listener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		RongContext.getInstance().conversationListBehaviorListener = listener;
	}

	public static void setLocationProvider(LocationProvider provider) {
		RongContext.getInstance().locationProvider = provider;
	}

	/**
	 * The isCacheUserInfo flag is ignored in this stub; in the real RongIM it decides whether user
	 * info from the provider is cached.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		RongContext.getInstance().userInfoProvider = provider;
	}

	/**
	 * The isCacheGroupInfo flag is ignored in this stub; in the real RongIM it decides whether
	 * group info from the provider is cached.
	 */
	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		RongContext.getInstance().groupInfoProvider = provider;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		RongContext.getInstance().onSendMessageListener = listener;
	}

	public void setGroupMembersProvider(IGroupMembersProvider provider) {
		RongContext.getInstance().groupMembersProvider = provider;
	}

	public void setCurrentUserInfo(UserInfo info) {
		RongContext.getInstance().currentUserInfo = info;
		if (info != null) {
			RongUserInfoManager.getInstance().setUserInfo(info);
		}
	}

	public void setMessageAttachedUserInfo(boolean state) {
		RongContext.getInstance().userInfoAttached = state;
	}

	public void refreshUserInfoCache(UserInfo info) {
		RongUserInfoManager.getInstance().setUserInfo(info);
	}

	public void refreshGroupInfoCache(Group group) {
		RongUserInfoManager.getInstance().setGroupInfo(group);
	}

	public void refreshDiscussionCache(Discussion discussion) {
		discussions.put(discussion.getId(), discussion);
	}

	public void getDiscussion(String id, RongIMClient.ResultCallback<Discussion> callback) {
		Discussion d = discussions.get(id);
		if (d != null) {
			callback.onSuccess(d);
		} else {
			callback.onError(RongIMClient.ErrorCode.NOT_IN_DISCUSSION);
		}
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return RongIMClient.getInstance().getCurrentConnectionStatus();
	}

	public String getCurrentUserId() {
		return RongIMClient.getInstance().getCurrentUserId();
	}

	public long getDeltaTime() {
		// This stub always returns 0, unlike the real RongIM, which gives the offset between the
		// device clock and the server clock.
		return 0;
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	/** The app's listener may change or stop the message before it is sent. */
	private Message beforeSend(Message message) {
		OnSendMessageListener l = RongContext.getInstance().getOnSendMessageListener();
		return l == null ? message : l.onSend(message);
	}

	private void afterSend(Message message, RongIMClient.ErrorCode error) {
		OnSendMessageListener l = RongContext.getInstance().getOnSendMessageListener();
		if (l != null) {
			l.onSent(message, error == null ? null : SentMessageErrorCode.setValue(error.getValue()));
		}
		if (error != null) {
			RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, error));
		}
	}

	public Message sendMessage(Message message, String pushContent, String pushData,
			final IRongCallback.ISendMessageCallback callback) {
		final Message m = beforeSend(message);
		if (m == null) {
			return null;
		}
		return RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message msg) {
				if (callback != null) {
					callback.onAttached(msg);
				}
			}

			@Override
			public void onSuccess(Message msg) {
				afterSend(msg, null);
				if (callback != null) {
					callback.onSuccess(msg);
				}
			}

			@Override
			public void onError(Message msg, RongIMClient.ErrorCode errorCode) {
				afterSend(msg, errorCode);
				if (callback != null) {
					callback.onError(msg, errorCode);
				}
			}
		});
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final RongIMClient.SendMessageCallback callback,
			final RongIMClient.ResultCallback<Message> result) {
		sendMessage(Message.obtain(targetId, type, content), pushContent, pushData,
				new IRongCallback.ISendMessageCallback() {
					@Override
					public void onAttached(Message message) {
						if (result != null) {
							result.onSuccess(message);
						}
					}

					@Override
					public void onSuccess(Message message) {
						if (callback != null) {
							callback.onSuccess(message.getMessageId());
						}
					}

					@Override
					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
						if (callback != null) {
							callback.onError(message.getMessageId(), errorCode);
						}
					}
				});
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
		sendMessage(type, targetId, content, pushContent, pushData, callback, null);
	}

	public void sendLocationMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMessageCallback callback) {
		sendMessage(message, pushContent, pushData, callback);
	}

	public void sendImageMessage(Message message, String pushContent, String pushData,
			final RongIMClient.SendImageMessageCallback callback) {
		final Message m = beforeSend(message);
		if (m == null) {
			return;
		}
		RongIMClient.getInstance().sendImageMessage(m, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
			@Override
			public void onAttached(Message msg) {
				if (callback != null) {
					callback.onAttached(msg);
				}
			}

			@Override
			public void onError(Message msg, RongIMClient.ErrorCode code) {
				afterSend(msg, code);
				if (callback != null) {
					callback.onError(msg, code);
				}
			}

			@Override
			public void onSuccess(Message msg) {
				afterSend(msg, null);
				if (callback != null) {
					callback.onSuccess(msg);
				}
			}

			@Override
			public void onProgress(Message msg, int progress) {
				if (callback != null) {
					callback.onProgress(msg, progress);
				}
			}
		});
	}

	public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content, RongIMClient.ResultCallback<Message> callback) {
		RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, callback);
	}

	public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content) {
		return RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, null);
	}

	public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
			RongIMClient.ResultCallback<List<Message>> callback) {
		RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
	}

	public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().deleteMessages(messageIds, callback);
	}

	/** Here the cloud's copy is the store itself, so the messages go from it. */
	public void deleteRemoteMessages(Conversation.ConversationType type, String targetId, Message[] messages,
			RongIMClient.OperationCallback callback) {
		int[] ids = new int[messages.length];
		for (int i = 0; i < messages.length; i++) {
			ids[i] = messages[i].getMessageId();
		}
		RongIMClient.getInstance().deleteMessages(ids, null);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
	}

	public void getConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Conversation> callback) {
		RongIMClient.getInstance().getConversation(type, targetId, callback);
	}

	public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
			Conversation.ConversationType... types) {
		RongIMClient.getInstance().getConversationList(callback, types);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().removeConversation(type, targetId, callback);
	}

	public void recallMessage(Message message) {
		recallMessage(message, null);
	}

	public void recallMessage(Message message, String pushContent) {
		RongIMClient.getInstance().recallMessage(message, pushContent, null);
	}

	/** Opens the conversation screen for rong://PACKAGE/conversation/TYPE?targetId=ID&title=TITLE. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title,
			long fixedMsgSentTime) {
		startConversation(context, type, targetId, title);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startCustomerServiceChat(Context context, String customerServiceId, String title,
			CSCustomServiceInfo info) {
		startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
	}

	/** Public service accounts live in the cloud; there is no profile to show here. */
	public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
	}

	/** Opens the conversation list screen for rong://PACKAGE/conversationlist. */
	public void startConversationList(Context context) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist").build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
	}
}
