package io.rong.imkit;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Part of the IM cloud replacement (io.rong is not served): the IM kit's context, holding its event
 * bus, the message providers by content type, the listeners the app set, and the conversations
 * open on screen.
 */
public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private final EventBus eventBus = EventBus.getDefault();
	private final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
	private final List<ConversationInfo> currentConversations = new ArrayList<>();
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	RongIM.OnSendMessageListener onSendMessageListener;
	RongIM.ConversationBehaviorListener conversationBehaviorListener;
	RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
	RongIM.LocationProvider locationProvider;
	RongIM.UserInfoProvider userInfoProvider;
	RongIM.GroupInfoProvider groupInfoProvider;
	RongIM.IGroupMembersProvider groupMembersProvider;
	private RongIM.RequestPermissionsListener requestPermissionListener;
	UserInfo currentUserInfo;
	boolean userInfoAttached;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new RongContext(app == null ? context : app);
		}
	}

	/** The context made by RongIM.init, or, before that, one over the running application. */
	public static RongContext getInstance() {
		// Unlike the kit's RongContext, which gives null before RongIM.init, this builds one.
		if (instance == null) {
			try {
				Application app = (Application) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				if (app != null) {
					init(app);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
		if (tag != null) {
			templates.put(tag.messageContent(), provider);
		}
	}

	public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
		return templates.get(type);
	}

	public RongIM.OnSendMessageListener getOnSendMessageListener() {
		return onSendMessageListener;
	}

	public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	public RongIM.RequestPermissionsListener getRequestPermissionListener() {
		return requestPermissionListener;
	}

	public void setRequestPermissionListener(RongIM.RequestPermissionsListener listener) {
		requestPermissionListener = listener;
	}

	public RongIM.UserInfoProvider userInfoProvider() {
		return userInfoProvider;
	}

	public RongIM.GroupInfoProvider groupInfoProvider() {
		return groupInfoProvider;
	}

	public RongIM.LocationProvider getLocationProvider() {
		return locationProvider;
	}

	public UserInfo getCurrentUserInfo() {
		return currentUserInfo;
	}

	public boolean getUserInfoAttachedState() {
		return userInfoAttached;
	}

	public void executorBackground(Runnable runnable) {
		background.execute(runnable);
	}

	public List<ConversationInfo> getCurrentConversationList() {
		return currentConversations;
	}

	public void registerConversationInfo(ConversationInfo info) {
		currentConversations.add(0, info);
	}

	public void unregisterConversationInfo(ConversationInfo info) {
		for (int i = 0; i < currentConversations.size(); i++) {
			ConversationInfo c = currentConversations.get(i);
			if (c.getConversationType() == info.getConversationType() && c.getTargetId().equals(info.getTargetId())) {
				currentConversations.remove(i);
				return;
			}
		}
	}
}
