package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): what a recalled message leaves in its place. */
@MessageTag(value = "RC:RcNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends JsonContent {

	private String operatorId;
	private long recallTime;
	private String originalObjectName;

	public RecallNotificationMessage() {
	}

	public RecallNotificationMessage(byte[] data) {
		super(data);
	}

	public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
		this.operatorId = operatorId;
		this.recallTime = recallTime;
		this.originalObjectName = originalObjectName;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public long getRecallTime() {
		return recallTime;
	}

	public String getOriginalObjectName() {
		return originalObjectName;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("operatorId", operatorId);
		json.put("recallTime", recallTime);
		json.put("originalObjectName", originalObjectName);
	}

	@Override
	void read(JSONObject json) {
		operatorId = str(json, "operatorId");
		recallTime = json.optLong("recallTime");
		originalObjectName = str(json, "originalObjectName");
	}
}
