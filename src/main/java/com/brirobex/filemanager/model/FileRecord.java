/*
 * Holds one download record and converts it to and from a flat JSON object with one key per field.
 * fromJson uses the opt getters, so a missing key becomes "" for strings and 0 for numbers instead
 * of an error. A record stored without a status therefore reads back as 0.
 */
package com.brirobex.filemanager.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个云端文件的下载记录: 网络地址, 本地路径, 状态 (0 下载中, 1 已完成)。
 */
public class FileRecord {
	/**
	 * The key in FileRecordStore; saving a second record with the same web path replaces the
	 * first.
	 */
	private String webPath;
	private String localPath;
	private long fileSize;
	private String fileName;
	private String mimeType;
	private String uid;
	private int source;
	private String messageId;
	private long downloadedBytes;
	private long createTime;
	private int status;

	public FileRecord(String webPath, String localPath, long fileSize, String fileName, String mimeType,
			String uid, int source, String messageId, long downloadedBytes, long createTime, int status) {
		this.webPath = webPath;
		this.localPath = localPath;
		this.fileSize = fileSize;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.uid = uid;
		this.source = source;
		this.messageId = messageId;
		this.downloadedBytes = downloadedBytes;
		this.createTime = createTime;
		this.status = status;
	}

	public String getWebPath() {
		return webPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getStatus() {
		return status;
	}

	/** 继续一个未完成的下载: 状态回到下载中。 */
	public void markDownloading() {
		// Only the status changes; downloadedBytes keeps its value, so a resumed download keeps
		// its count.
		status = 0;
	}

	public JSONObject toJson() throws JSONException {
		// put with a null value leaves that key out, so a null string field reads back through
		// fromJson as "", not null.
		return new JSONObject().put("webPath", webPath).put("localPath", localPath).put("fileSize", fileSize)
				.put("fileName", fileName).put("mimeType", mimeType).put("uid", uid).put("source", source)
				.put("messageId", messageId).put("downloadedBytes", downloadedBytes).put("createTime", createTime)
				.put("status", status);
	}

	public static FileRecord fromJson(JSONObject o) {
		return new FileRecord(o.optString("webPath"), o.optString("localPath"), o.optLong("fileSize"),
				o.optString("fileName"), o.optString("mimeType"), o.optString("uid"), o.optInt("source"),
				o.optString("messageId"), o.optLong("downloadedBytes"), o.optLong("createTime"), o.optInt("status"));
	}
}
