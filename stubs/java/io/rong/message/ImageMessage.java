package io.rong.message;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a picture message (thumbnail, local file, remote address). */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends JsonContent {

	private Uri thumUri;
	private Uri localUri;
	private Uri remoteUri;
	private boolean full;

	public ImageMessage() {
	}

	public ImageMessage(byte[] data) {
		super(data);
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return obtain(thumUri, localUri, false);
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
		ImageMessage m = new ImageMessage();
		m.thumUri = thumUri;
		m.localUri = localUri;
		m.full = isFull;
		return m;
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public void setThumUri(Uri uri) {
		thumUri = uri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public void setLocalUri(Uri uri) {
		localUri = uri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(Uri uri) {
		remoteUri = uri;
	}

	/** The address to show: the remote one once uploaded, else the local file. */
	public Uri getMediaUrl() {
		return remoteUri != null ? remoteUri : localUri;
	}

	public boolean isFull() {
		return full;
	}

	public void setIsFull(boolean full) {
		this.full = full;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("thumUri", thumUri == null ? null : thumUri.toString());
		json.put("localUri", localUri == null ? null : localUri.toString());
		json.put("imageUri", remoteUri == null ? null : remoteUri.toString());
		json.put("full", full);
	}

	@Override
	void read(JSONObject json) {
		thumUri = uri(str(json, "thumUri"));
		localUri = uri(str(json, "localUri"));
		remoteUri = uri(str(json, "imageUri"));
		full = json.optBoolean("full");
		extra = str(json, "extra");
	}

	static Uri uri(String s) {
		return s == null ? null : Uri.parse(s);
	}
}
