/*
 * Changes each row's UIConversation just before the IM kit's adapter binds it, so the kit draws
 * the changed title or preview. The remark names and announcements come in through the two
 * setters; while they are null, rows are left as the kit made them. The userId argument is not
 * kept.
 */
package org.lanvavo.college.rongIM.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NoteName;

/**
 * The conversation list of ConversationListExActivity: a private chat shows the remark name the
 * user gave its peer, and a group chat with an unread announcement shows that announcement.
 */
public class ConverListAdapter extends ConversationListAdapter {
	private ArrayList<GongGao> ggs;
	private ArrayList<NoteName> note_names;

	public ConverListAdapter(Context context, String userId) {
		super(context);
	}

	public void setggs(ArrayList<GongGao> ggs) {
		this.ggs = ggs;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	protected void bindView(View v, int position, UIConversation data) {
		String targetId = data.getConversationTargetId();
		// Private rows: the first remark whose uid matches the peer and whose name is non-empty
		// replaces the title. An empty remark leaves the kit's title in place.
		if (data.getConversationType() == Conversation.ConversationType.PRIVATE && note_names != null) {
			for (NoteName name : note_names) {
				if (name.getuid().equals(targetId) && name.getnote_name() != null && !name.getnote_name().isEmpty()) {
					data.setUIConversationTitle(name.getnote_name());
					break;
				}
			}
		} else if (data.getConversationType() == Conversation.ConversationType.GROUP && ggs != null) {
			for (GongGao gg : ggs) {
				// Unlike the private branch this loop has no break, so when one group has several
				// unread announcements, the last one in the list sets the preview; is_read "0"
				// marks an announcement as unread.
				if (targetId.equals(gg.getworkgroup_id()) && "0".equals(gg.getis_read())) {
					data.setConversationContent(new SpannableString("[公告]" + gg.gettitle()));
				}
			}
		}
		super.bindView(v, position, data);
	}
}
