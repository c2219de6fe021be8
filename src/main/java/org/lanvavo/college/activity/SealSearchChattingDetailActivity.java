/*
 * Shows the messages of one conversation that match a search string and opens the chat at a tapped
 * message. It is a plain Activity, so it finds its own views and receives the search result
 * through a RongIMClient callback instead of the base class hooks. The found messages and the rows
 * built from them are kept in the same order, which is what lets a tap's position pick the right
 * message.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.SealSearchConversationResult;

/**
 * The chat records of one conversation that match a search ("searchConversationResult",
 * "filterString"); a tap opens the chat at that message.
 */
public class SealSearchChattingDetailActivity extends Activity {
	/**
	 * Kept in step with the rows of the list: a row's position is the index of its message here.
	 */
	private final List<Message> messages = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_simple_list);
		final SealSearchConversationResult result = getIntent().getParcelableExtra("searchConversationResult");
		final String filter = getIntent().getStringExtra("filterString");
		final Conversation conversation = result.getConversation();
		((TextView) findViewById(R.id.text_title)).setText(result.getTitle() != null ? result.getTitle() : conversation.getTargetId());
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the conversation at the tapped message's sent time, so the chat starts at
				// that point.
				RongIM.getInstance().startConversation(SealSearchChattingDetailActivity.this, conversation.getConversationType(),
						conversation.getTargetId(), result.getTitle(), messages.get(position).getSentTime());
			}
		});
		// Asks for at most 50 matching messages of this conversation.
		RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(), filter, 50, 0,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> found) {
						// Replaced before the rows are built, so messages and rows always hold the
						// same entries in the same order.
						messages.clear();
						messages.addAll(found);
						ArrayList<String> rows = new ArrayList<String>();
						for (Message m : found) {
							// Each row is the send time as month, day, hour and minute, two
							// spaces, then the message's text; a message type with no text gives a
							// row with the time alone.
							rows.add(DateFormat.format("MM-dd HH:mm", m.getSentTime()) + "  " + text(m));
						}
						list.setAdapter(new ArrayAdapter<String>(SealSearchChattingDetailActivity.this, android.R.layout.simple_list_item_1, rows));
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
	}

	/**
	 * Picks the text to show by content type: a text message's body, a rich message's title, a
	 * file's name, and an empty string for any other type.
	 */
	private static String text(Message m) {
		if (m.getContent() instanceof TextMessage) {
			return ((TextMessage) m.getContent()).getContent();
		} else if (m.getContent() instanceof RichContentMessage) {
			return ((RichContentMessage) m.getContent()).getTitle();
		} else if (m.getContent() instanceof FileMessage) {
			return ((FileMessage) m.getContent()).getName();
		}
		return "";
	}
}
