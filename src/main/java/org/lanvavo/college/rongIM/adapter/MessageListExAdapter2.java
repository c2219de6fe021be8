/*
 * Overrides only binding: every message bound to a row is first passed to ArriveMessageHandleUtil
 * and then drawn unchanged by the kit's adapter.
 */
package org.lanvavo.college.rongIM.adapter;

import android.content.Context;
import android.view.View;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;

import org.lanvavo.college.messagearrive.ArriveMessageHandleUtil;

/**
 * The message list of ConversationExFragment; the fragment sets its item handler for resending a
 * failed message and opening a group message's unread people. Each message shown is handed to
 * ArriveMessageHandleUtil, which tells the server that a must-arrive chat message has been seen.
 */
public class MessageListExAdapter2 extends MessageListAdapter {

	public MessageListExAdapter2(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View v, int position, UIMessage data) {
		// Runs on every bind, including when a row is recycled or redrawn, so addMessage can
		// receive the same message more than once.
		ArriveMessageHandleUtil.getInstance().addMessage(data.getMessage());
		super.bindView(v, position, data);
	}
}
