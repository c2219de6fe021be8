package org.lanvavo.college.rongIM.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * The message list of ConversationExFragment; the fragment sets its item handler for resending a
 * failed message and opening a group message's unread people.
 */
public class MessageListExAdapter2 extends MessageListAdapter {

	public MessageListExAdapter2(Context context) {
		super(context);
	}
}
