package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a file message (name, size, type, local and remote address). */
@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends JsonContent {

	private String name;
	private long size;
	private String type;
	private Uri localPath;
	private Uri fileUrl;

	public FileMessage() {
	}

	public FileMessage(byte[] data) {
		super(data);
	}

	/** A message for a local file, named and sized from it; null when the file is not there. */
	public static FileMessage obtain(Uri localUrl) {
		if (localUrl == null || localUrl.getPath() == null) {
			return null;
		}
		File f = new File(localUrl.getPath());
		if (!f.exists() || f.isDirectory()) {
			return null;
		}
		FileMessage m = new FileMessage();
		m.localPath = Uri.fromFile(f);
		m.name = f.getName();
		m.size = f.length();
		int dot = m.name.lastIndexOf('.');
		m.type = dot < 0 ? "" : m.name.substring(dot + 1);
		return m;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Uri getLocalPath() {
		return localPath;
	}

	public void setLocalPath(Uri uri) {
		localPath = uri;
	}

	public Uri getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(Uri uri) {
		fileUrl = uri;
	}

	public void setMediaUrl(Uri uri) {
		fileUrl = uri;
	}

	public Uri getMediaUrl() {
		return fileUrl != null ? fileUrl : localPath;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("name", name);
		json.put("size", size);
		json.put("type", type);
		json.put("localPath", localPath == null ? null : localPath.toString());
		json.put("fileUrl", fileUrl == null ? null : fileUrl.toString());
	}

	@Override
	void read(JSONObject json) {
		name = str(json, "name");
		size = json.optLong("size");
		type = str(json, "type");
		localPath = ImageMessage.uri(str(json, "localPath"));
		fileUrl = ImageMessage.uri(str(json, "fileUrl"));
		extra = str(json, "extra");
	}
}
