/*
 * Backs the conversation list: each row builds its text through MessageUtil.getMessageShow from
 * the conversation's latest message, falls back to the target id and the chat SDK's message
 * template where that gives nothing, and shows the unread count. For a private chat without a
 * name, asked.add is true only the first time a target id is seen, so the server is asked once per
 * person and the redraw its callback triggers starts no second request. Each row keeps its
 * conversation and title as view tags so onClick can open the chat without looking them up again.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.MessageShow;
import org.lanvavo.college.rongIM.MessageUtil;

/**
 * The rows of the messages tab: one conversation each, with the title, the last message and its
 * time that MessageUtil works out (else the server's name of the person, the message template's summary), and the
 * unread count. A tap opens the chat, or what RongCloudEvent opens for it.
 */
public class ChatAllHistoryAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context mContext;
	private final List<Conversation> conversations;
	private final String myuserid;
	/** the people whose names were asked of the server */
	private final Set<String> asked = new HashSet<String>();

	public ChatAllHistoryAdapter(Context context, List<Conversation> conversations, String myuserid) {
		this.mContext = context;
		this.conversations = conversations;
		this.myuserid = myuserid;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_chat_history, parent, false);
			// The click listener is attached only when the row is inflated; recycled rows keep it
			// and get fresh tags below.
			view.setOnClickListener(this);
		}
		Conversation conversation = conversations.get(position);
		MessageShow show = MessageUtil.getMessageShow(conversation.getLatestMessage(), conversation.getConversationType(),
				conversation.getTargetId(), conversation.getSenderUserId(), conversation.getSentTime(),
				(DingdingApplication) mContext.getApplicationContext(), myuserid);
		// With no sender name the target id is shown, and that is also what the system-account
		// checks below compare against.
		String title = show.getSender_name() != null ? show.getSender_name() : conversation.getTargetId();
		CharSequence words = show.getShow_content();
		IContainerItemProvider.MessageProvider template = conversation.getLatestMessage() == null ? null
				: RongContext.getInstance().getMessageTemplate(conversation.getLatestMessage().getClass());
		if (TextUtils.isEmpty(words) && template != null) {
			// a kind MessageUtil has no words for (a repost's reminder): what its chat row's template sums it up as
			words = template.getContentSummary(conversation.getLatestMessage());
		}
		// the system accounts' rows open the system notices and the team notices (RongCloudEvent), and bear their names
		if ("system_notice".equals(title)) {
			title = mContext.getString(R.string.chat_system_notice);
		} else if ("workmate_notice".equals(title)) {
			title = mContext.getString(R.string.chat_workmate_notice);
		} else if (show.getSender_name() == null && conversation.getConversationType() == Conversation.ConversationType.PRIVATE
				&& asked.add(title)) {
			// a person the app has no name for (no contact, no chat opened): the server's, as the chat screen asks
			((DingdingApplication) mContext.getApplicationContext()).get_user_info(title, this::notifyDataSetChanged);
		}
		((TextView) view.findViewById(R.id.list_member_name)).setText(title);
		((TextView) view.findViewById(R.id.subtitle)).setText(words);
		((TextView) view.findViewById(R.id.tv_time)).setText(DateFormat.format("MM-dd HH:mm", show.getTime()));
		// The badge shows the SDK's unread count and hides at 0.
		TextView unread = (TextView) view.findViewById(R.id.unread_num);
		int count = conversation.getUnreadMessageCount();
		unread.setText(String.valueOf(count));
		unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// Both tags are read back in onClick: the conversation to open and the title to show in
		// the chat.
		view.setTag(R.id.TAG, conversation);
		view.setTag(R.id.name, title);
		return view;
	}

	@Override
	public void onClick(View v) {
		Conversation conversation = (Conversation) v.getTag(R.id.TAG);
		// the conversation list's behaviour listener (RongCloudEvent) opens the notices and reports first
		RongIM.ConversationListBehaviorListener l = io.rong.imkit.RongContext.getInstance().getConversationListBehaviorListener();
		// A listener returning true has handled the tap itself, so the default chat is not
		// started.
		if (l != null && l.onConversationClick(mContext, v, io.rong.imkit.model.UIConversation.obtain(conversation, false))) {
			return;
		}
		// Otherwise the chat opens with the row's title as its heading.
		RongIM.getInstance().startConversation(mContext, conversation.getConversationType(), conversation.getTargetId(),
				(String) v.getTag(R.id.name));
	}
}
