package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/** Part of the IM cloud replacement (io.rong is not served): a link card (title, text, picture, address). */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISCOUNTED)
public class RichContentMessage extends JsonContent {

	private String title;
	private String content;
	private String imgUrl;
	private String url;

	public RichContentMessage() {
	}

	public RichContentMessage(byte[] data) {
		super(data);
	}

	public static RichContentMessage obtain(String title, String content, String imageUrl, String url) {
		RichContentMessage m = new RichContentMessage();
		m.title = title;
		m.content = content;
		m.imgUrl = imageUrl;
		m.url = url;
		return m;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

	@Override
	void write(JSONObject json) throws JSONException {
		json.put("title", title);
		json.put("content", content);
		json.put("imageUri", imgUrl);
		json.put("url", url);
	}

	@Override
	void read(JSONObject json) {
		title = str(json, "title");
		content = str(json, "content");
		imgUrl = str(json, "imageUri");
		url = str(json, "url");
		extra = str(json, "extra");
	}
}
