/*
 * Search-result holder that is filled through setters and passed on as a Parcelable. writeToParcel
 * writes the conversation, match count, id, title and portrait uri in that order, and the Parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

/**
 * One conversation found by a chat-record search, with how many of its messages match and the
 * title and portrait the list shows; it travels to the conversation's detail list as a Parcelable.
 */
public class SealSearchConversationResult implements Parcelable {

	private Conversation conversation;
	private int matchCount;
	private String id;
	private String title;
	private String portraitUri;

	/**
	 * Empty constructor, so a result can be built step by step with the setters.
	 */
	public SealSearchConversationResult() {
	}

	protected SealSearchConversationResult(Parcel in) {
		// Conversation's own class loader is needed to rebuild the nested Parcelable; if null was
		// written, readParcelable returns null here.
		conversation = in.readParcelable(Conversation.class.getClassLoader());
		matchCount = in.readInt();
		id = in.readString();
		title = in.readString();
		portraitUri = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags are passed through, so the nested conversation is written under the same rules as
		// this object.
		dest.writeParcelable(conversation, flags);
		dest.writeInt(matchCount);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(portraitUri);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SealSearchConversationResult> CREATOR = new Creator<SealSearchConversationResult>() {
		@Override
		public SealSearchConversationResult createFromParcel(Parcel in) {
			return new SealSearchConversationResult(in);
		}

		@Override
		public SealSearchConversationResult[] newArray(int size) {
			return new SealSearchConversationResult[size];
		}
	};

	public Conversation getConversation() {
		return conversation;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}
}
