package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Part of the IM cloud replacement (io.rong is not served): a view for one kind of item of the IM screens. */
public interface IContainerItemProvider<T> {

	View newView(Context context, ViewGroup group);

	/**
	 * Shows one kind of message content in the conversation screen, and sums it up for the
	 * conversation list; registered with RongIM.registerMessageTemplate.
	 */
	abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<T> {

		public abstract void bindView(View view, int position, T content, UIMessage message);

		public abstract Spannable getContentSummary(T content);

		/** The summary when the provider gives none for the content alone. */
		public Spannable getContentSummary(Context context, T content) {
			return new SpannableString("");
		}

		public abstract void onItemClick(View view, int position, T content, UIMessage message);

		public void onItemLongClick(View view, int position, T content, UIMessage message) {
		}
	}
}
