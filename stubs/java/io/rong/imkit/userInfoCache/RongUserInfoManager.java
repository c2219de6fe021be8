package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

/**
 * Part of the IM cloud replacement (io.rong is not served): the cache of users and groups the app
 * gave the IM kit, asking the app's providers for those it lacks.
 */
public class RongUserInfoManager {

	private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

	private final Map<String, UserInfo> users = new HashMap<>();
	private final Map<String, Group> groups = new HashMap<>();

	public static RongUserInfoManager getInstance() {
		return INSTANCE;
	}

	public synchronized void setUserInfo(UserInfo info) {
		users.put(info.getUserId(), info);
	}

	public synchronized void setGroupInfo(Group group) {
		groups.put(group.getId(), group);
	}

	public synchronized UserInfo getUserInfo(String userId) {
		UserInfo info = users.get(userId);
		RongIM.UserInfoProvider provider = RongContext.getInstance().userInfoProvider();
		if (info == null && provider != null && userId != null) {
			info = provider.getUserInfo(userId);
			if (info != null) {
				users.put(userId, info);
			}
		}
		return info;
	}

	public synchronized Group getGroupInfo(String groupId) {
		Group group = groups.get(groupId);
		RongIM.GroupInfoProvider provider = RongContext.getInstance().groupInfoProvider();
		if (group == null && provider != null && groupId != null) {
			group = provider.getGroupInfo(groupId);
			if (group != null) {
				groups.put(groupId, group);
			}
		}
		return group;
	}

	/** Public service accounts live in the cloud; none is known here. */
	public PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String id) {
		return null;
	}
}
