/*
 * Rows show no portrait, draft or do-not-disturb mark, unlike the SDK's conversation list, which
 * shows the avatar of each conversation.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Part of the IM cloud replacement (io.rong is not served): the rows of the conversation list:
 * the conversation's name, the summary of its latest message, its time and unread count.
 */
public class ConversationListAdapter extends BaseAdapter<UIConversation> {

	public ConversationListAdapter(Context context) {
		super(context);
	}

	/** The row of a conversation, or -1. */
	public int findPosition(Conversation.ConversationType type, String targetId) {
		for (int i = 0; i < mList.size(); i++) {
			UIConversation c = mList.get(i);
			if (c.getConversationType() == type && c.getConversationTargetId().equals(targetId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		return LayoutInflater.from(context).inflate(org.lanvavo.college.R.layout.rc_item_conversation, group, false);
	}

	/** The name to show: the title given, the cached user or group name, or the id. */
	public static String titleOf(UIConversation c) {
		if (c.getUIConversationTitle() != null) {
			return c.getUIConversationTitle();
		}
		if (c.getConversationType() == Conversation.ConversationType.GROUP) {
			Group g = RongUserInfoManager.getInstance().getGroupInfo(c.getConversationTargetId());
			if (g != null && g.getName() != null) {
				return g.getName();
			}
		} else {
			UserInfo u = RongUserInfoManager.getInstance().getUserInfo(c.getConversationTargetId());
			if (u != null && u.getName() != null) {
				return u.getName();
			}
		}
		return c.getConversationTargetId();
	}

	/** The summary of the latest message, from its provider or its text. */
	@SuppressWarnings("unchecked")
	public static CharSequence summaryOf(Context context, MessageContent content) {
		if (content == null) {
			return "";
		}
		IContainerItemProvider.MessageProvider provider = RongContext.getInstance()
				.getMessageTemplate(content.getClass());
		if (provider != null) {
			Spannable s = provider.getContentSummary(content);
			if (s == null) {
				s = provider.getContentSummary(context, content);
			}
			if (s != null) {
				return s;
			}
		}
		return MessageListAdapter.plainText(content);
	}

	@Override
	protected void bindView(View v, int position, UIConversation data) {
		((TextView) v.findViewById(org.lanvavo.college.R.id.rc_conversation_title)).setText(titleOf(data));
		((TextView) v.findViewById(org.lanvavo.college.R.id.rc_conversation_content))
				.setText(data.getConversationContent() != null ? data.getConversationContent()
						: summaryOf(v.getContext(), data.getMessageContent()));
		((TextView) v.findViewById(org.lanvavo.college.R.id.rc_conversation_time))
				.setText(data.getUIConversationTime() == 0 ? "" : DateFormat.format("MM-dd HH:mm", data.getUIConversationTime()));
		TextView unread = (TextView) v.findViewById(org.lanvavo.college.R.id.rc_unread_message);
		unread.setText(String.valueOf(data.getUnReadMessageCount()));
		unread.setVisibility(data.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
	}
}
