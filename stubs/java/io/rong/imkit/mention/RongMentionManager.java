package io.rong.imkit.mention;

import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Part of the IM cloud replacement (io.rong is not served): "@" mentions in a conversation's input.
 * Typing "@" asks the app's listener; a member the app then picks is written into the input.
 */
public class RongMentionManager {

	private static final RongMentionManager INSTANCE = new RongMentionManager();

	private IMentionedInputListener listener;
	private EditText input;

	public static RongMentionManager getInstance() {
		return INSTANCE;
	}

	public void setMentionedInputListener(IMentionedInputListener listener) {
		this.listener = listener;
	}

	/** The input of the open conversation reports each "@" typed into it here. */
	public void onTextChanged(Conversation.ConversationType type, String targetId, EditText editText, CharSequence s,
			int start, int before, int count) {
		input = editText;
		if (count == 1 && s.charAt(start) == '@' && listener != null) {
			// The listener's boolean result is ignored here, and nothing else opens. In
			// RongCloud's IM kit, a false result lets the kit open its own member picker.
			listener.onMentionedInput(type, targetId);
		}
	}

	/** Writes the member's name after the "@" just typed. */
	public void mentionMember(UserInfo userInfo) {
		if (input == null || userInfo == null) {
			return;
		}
		int at = input.getSelectionStart();
		input.getText().insert(at < 0 ? input.length() : at, userInfo.getName() + " ");
	}
}
