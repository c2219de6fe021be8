package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

/** Part of the IM cloud replacement (io.rong is not served): a push notification of a message. */
public class PushNotificationMessage implements Parcelable {

	public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
		@Override
		public PushNotificationMessage createFromParcel(Parcel in) {
			PushNotificationMessage m = new PushNotificationMessage();
			m.pushId = in.readString();
			m.conversationType = RongPushClient.ConversationType.setValue(in.readInt());
			m.targetId = in.readString();
			m.targetUserName = in.readString();
			m.senderId = in.readString();
			m.senderName = in.readString();
			m.objectName = in.readString();
			m.pushContent = in.readString();
			m.pushData = in.readString();
			m.pushTitle = in.readString();
			m.pushFlag = in.readString();
			m.receivedTime = in.readLong();
			return m;
		}

		@Override
		public PushNotificationMessage[] newArray(int size) {
			return new PushNotificationMessage[size];
		}
	};

	private String pushFlag;

	private String pushId;
	private RongPushClient.ConversationType conversationType;
	private String targetId;
	private String targetUserName;
	private String senderId;
	private String senderName;
	private String objectName;
	private String pushContent;
	private String pushData;
	private String pushTitle;
	private long receivedTime;

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String id) {
		pushId = id;
	}

	public RongPushClient.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(RongPushClient.ConversationType type) {
		conversationType = type;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String id) {
		targetId = id;
	}

	public String getTargetUserName() {
		return targetUserName;
	}

	public void setTargetUserName(String name) {
		targetUserName = name;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String id) {
		senderId = id;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String name) {
		senderName = name;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String name) {
		objectName = name;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String content) {
		pushContent = content;
	}

	public String getPushData() {
		return pushData;
	}

	public void setPushData(String data) {
		pushData = data;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String title) {
		pushTitle = title;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long time) {
		receivedTime = time;
	}

	public String getPushFlag() {
		return pushFlag;
	}

	public void setPushFlag(String flag) {
		pushFlag = flag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pushId);
		dest.writeInt(conversationType == null ? 0 : conversationType.getValue());
		dest.writeString(targetId);
		dest.writeString(targetUserName);
		dest.writeString(senderId);
		dest.writeString(senderName);
		dest.writeString(objectName);
		dest.writeString(pushContent);
		dest.writeString(pushData);
		dest.writeString(pushTitle);
		dest.writeString(pushFlag);
		dest.writeLong(receivedTime);
	}
}
