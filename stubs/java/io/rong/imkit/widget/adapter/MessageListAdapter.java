package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

/**
 * Part of the IM cloud replacement (io.rong is not served): the rows of the conversation screen.
 * Each row shows the sender, the time, the send state, and the content through the provider
 * registered for its type (or its text when none is); a tap on a failed message's warning goes to
 * the item handler.
 */
public class MessageListAdapter extends BaseAdapter<UIMessage> {

	public interface OnItemHandlerListener {
		boolean onWarningViewClick(int position, Message data, View v);

		void onReadReceiptStateClick(Message message);
	}

	private OnItemHandlerListener itemHandlerListener;

	public MessageListAdapter(Context context) {
		super(context);
	}

	public void setOnItemHandlerListener(OnItemHandlerListener listener) {
		itemHandlerListener = listener;
	}

	public OnItemHandlerListener getItemHandlerListener() {
		return itemHandlerListener;
	}

	/** The row of a message id, or -1. */
	public int findPosition(int messageId) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getMessageId() == messageId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, unlike the SDK's adapter,
	 * which reuses a recycled row when one is given.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = newView(mContext, position, parent);
		bindView(v, position, getItem(position));
		return v;
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View row = LayoutInflater.from(context).inflate(org.lanvavo.college.R.layout.rc_item_message, group, false);
		UIMessage data = getItem(position);
		IContainerItemProvider.MessageProvider provider = data == null || data.getContent() == null ? null
				: RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
		FrameLayout content = (FrameLayout) row.findViewById(org.lanvavo.college.R.id.rc_content);
		View body;
		if (provider != null) {
			body = provider.newView(context, content);
		} else {
			body = new TextView(context);
		}
		content.addView(body);
		row.setTag(org.lanvavo.college.R.id.rc_content, body);
		return row;
	}

	/** The text of a content that has no provider. */
	public static String plainText(MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof InformationNotificationMessage) {
			return ((InformationNotificationMessage) content).getMessage();
		} else if (content instanceof ImageMessage) {
			return "[picture]";
		} else if (content instanceof FileMessage) {
			return "[file] " + ((FileMessage) content).getName();
		} else if (content instanceof LocationMessage) {
			return "[location] " + ((LocationMessage) content).getPoi();
		} else if (content instanceof io.rong.message.VoiceMessage) {
			return "[voice] " + ((io.rong.message.VoiceMessage) content).getDuration() + "\"";
		}
		return content == null ? "" : "[" + MessageContent.objectNameOf(content.getClass()) + "]";
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void bindView(View v, final int position, final UIMessage data) {
		final Message message = data.getMessage();
		final View body = (View) v.getTag(org.lanvavo.college.R.id.rc_content);
		final IContainerItemProvider.MessageProvider provider = data.getContent() == null ? null
				: RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
		ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
		boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
		boolean center = tag != null && tag.centerInHorizontal();

		// No portrait views are bound here, unlike the SDK's message rows, which show the sender's
		// avatar beside the content.
		TextView name = (TextView) v.findViewById(org.lanvavo.college.R.id.rc_title);
		TextView time = (TextView) v.findViewById(org.lanvavo.college.R.id.rc_time);
		TextView state = (TextView) v.findViewById(org.lanvavo.college.R.id.rc_sent_status);
		FrameLayout content = (FrameLayout) v.findViewById(org.lanvavo.college.R.id.rc_content);
		((android.widget.LinearLayout.LayoutParams) content.getLayoutParams()).gravity = center ? Gravity.CENTER_HORIZONTAL
				: mine ? Gravity.END : Gravity.START;

		UserInfo user = data.getUserInfo() != null ? data.getUserInfo()
				: RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
		name.setText(user != null && user.getName() != null ? user.getName() : message.getSenderUserId());
		// as the SDK does: a name over the messages of others in a group or discussion, none over one's own or in a private chat
		boolean named = !mine && (message.getConversationType() == Conversation.ConversationType.GROUP
				|| message.getConversationType() == Conversation.ConversationType.DISCUSSION);
		name.setVisibility(center || !named || (tag != null && !tag.showPortrait()) ? View.GONE : View.VISIBLE);
		name.setGravity(mine ? Gravity.END : Gravity.START);
		time.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getSentTime()));

		boolean failed = message.getSentStatus() == Message.SentStatus.FAILED;
		state.setVisibility(mine && !center ? View.VISIBLE : View.GONE);
		state.setText(failed ? "!" : message.getSentStatus() == Message.SentStatus.SENDING ? "..." : "");
		// OnItemHandlerListener.onReadReceiptStateClick is never called by this stub, which draws
		// no read-receipt state; only the failed-message warning reaches the handler.
		state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (message.getSentStatus() == Message.SentStatus.FAILED && itemHandlerListener != null) {
					itemHandlerListener.onWarningViewClick(position, message, view);
				}
			}
		});

		if (provider != null) {
			provider.bindView(body, position, data.getContent(), data);
		} else {
			((TextView) body).setText(plainText(data.getContent()));
		}
		body.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
				if (l != null && l.onMessageClick(view.getContext(), view, message)) {
					return;
				}
				if (provider != null) {
					provider.onItemClick(view, position, data.getContent(), data);
				}
			}
		});
		body.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				RongIM.ConversationBehaviorListener l = RongContext.getInstance().getConversationBehaviorListener();
				if (l != null && l.onMessageLongClick(view.getContext(), view, message)) {
					return true;
				}
				if (provider != null) {
					provider.onItemLongClick(view, position, data.getContent(), data);
				}
				return true;
			}
		});
	}
}
