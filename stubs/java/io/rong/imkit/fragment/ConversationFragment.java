package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Part of the IM cloud replacement (io.rong is not served): the conversation screen for
 * rong://PACKAGE/conversation/TYPE?targetId=ID. It lists the conversation's stored messages oldest
 * first, marks them read, sends the typed text, and refreshes when a message is stored or arrives.
 */
public class ConversationFragment extends UriFragment implements AbsListView.OnScrollListener, IExtensionClickListener {

	private static final int PAGE = 100;

	private ListView listView;
	private MessageListAdapter adapter;
	private RongExtension extension;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private ConversationInfo info;

	@Override
	public void setUri(Uri uri) {
		super.setUri(uri);
		readUri(uri);
	}

	private void readUri(Uri uri) {
		if (uri != null && uri.getLastPathSegment() != null) {
			conversationType = Conversation.ConversationType
					.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
			targetId = uri.getQueryParameter("targetId");
		}
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	/** Back closes an open plugin board first (true: back was used here). */
	public boolean onBackPressed() {
		if (extension != null && extension.isExtensionExpanded()) {
			extension.collapseExtension();
			return true;
		}
		return false;
	}

	public MessageListAdapter onResolveAdapter(Context context) {
		return new MessageListAdapter(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (conversationType == null) {
			readUri(getUri());
		}
		View view = inflater.inflate(org.lanvavo.college.R.layout.rc_fr_conversation, container, false);
		listView = (ListView) view.findViewById(org.lanvavo.college.R.id.rc_list);
		adapter = onResolveAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		extension = (RongExtension) view.findViewById(org.lanvavo.college.R.id.rc_extension);
		extension.setConversation(this, conversationType, targetId);
		extension.setExtensionClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		info = ConversationInfo.obtain(conversationType, targetId);
		RongContext.getInstance().registerConversationInfo(info);
		if (!RongContext.getInstance().getEventBus().isRegistered(this)) {
			RongContext.getInstance().getEventBus().register(this);
		}
		RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
		reload();
	}

	@Override
	public void onPause() {
		RongContext.getInstance().unregisterConversationInfo(info);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		RongContext.getInstance().getEventBus().unregister(this);
		super.onDestroy();
	}

	/** Lists the conversation's messages again, oldest first. */
	private void reload() {
		if (adapter == null) {
			return;
		}
		RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, PAGE,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						Collections.reverse(messages);
						adapter.clear();
						for (Message m : messages) {
							adapter.add(UIMessage.obtain(m));
						}
						adapter.notifyDataSetChanged();
						listView.setSelection(adapter.getCount() - 1);
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
					}
				});
	}

	public void onEventMainThread(Event.MessagesChangedEvent event) {
		reload();
	}

	public void onEventMainThread(Event.OnReceiveMessageEvent event) {
		Message m = event.getMessage();
		if (m.getConversationType() == conversationType && m.getTargetId().equals(targetId) && isResumed()) {
			RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
		}
		reload();
	}

	@Override
	public void onSendToggleClick(View v, String text) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
			return;
		}
		RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null,
				null, (IRongCallback.ISendMessageCallback) null);
	}

	/** The input has swapped the text box and the hold-to-talk button; the text box takes the focus. */
	@Override
	public void onSwitchToggleClick(View v, ViewGroup container) {
		extension.getInputEditText().requestFocus();
	}

	@Override
	public void onPluginToggleClick(View v, ViewGroup extensionBoard) {
	}

	public void onWarningDialog(String msg) {
		new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public void onReadReceiptStateClick(Message message) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The body is empty, so scrolling to the top loads nothing older and the list keeps only the
	 * latest PAGE messages, unlike the real ConversationFragment, which loads earlier history
	 * there.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
