/*
 * A custom IM message type that carries a share title (content), an extra string that the list
 * provider treats as a web URL, an image given as an http URL or Base64 text, a ddsendinfo JSON
 * string, and optional sender user info. encode and the byte[] constructor convert it to and from
 * a UTF-8 JSON payload; writeToParcel and the Parcel constructor convert it to and from a Parcel.
 * Each pair has to agree, on JSON keys for the first and on field order for the second.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value names this type on the wire, so senders and receivers must use the same string.
 */
@MessageTag(value = "DDW:DDSharExtension", flag = 3)
public class ShareMessageContent extends MessageContent {


	protected String extra;

	protected String imgurl;

	protected String ddsendinfo;

	private String content;

	protected ShareMessageContent() {
	}

	/**
	 * The two-argument variant below leaves imgurl null.
	 */
	public static ShareMessageContent obtain(String content,String extra, String imgurl) {

		ShareMessageContent shareContent = new ShareMessageContent();
		shareContent.setContent(content);
		shareContent.setExtra(extra);
		shareContent.setimgurl(imgurl);
		return shareContent;
	}

	public static ShareMessageContent obtain(String content,String extra) {
		ShareMessageContent shareContent = new ShareMessageContent();
		shareContent.setContent(content);
		shareContent.setExtra(extra);
		return shareContent;
	}

	public ShareMessageContent(byte[] data) {
		String jsonStr = null;
		try {
			// UTF-8 is always supported, so this catch is not reached in practice.
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// Each key is optional; an absent key leaves its field null.
			if (jsonObj.has("content"))
				setContent(jsonObj.optString("content"));
			if (jsonObj.has("extra"))
				setExtra(jsonObj.optString("extra"));
			if (jsonObj.has("imgurl")) {
				setimgurl(jsonObj.optString("imgurl"));
			}
			if (jsonObj.has("ddsendinfo")) {
				setDdsendinfo(jsonObj.optString("ddsendinfo"));
			}
			if (jsonObj.has("user")) {
				UserInfo userInfo = parseJsonToUserInfo(jsonObj.getJSONObject("user"));
				this.setUserInfo(userInfo);
			}
		} catch (JSONException e) {
		}
	}
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			// org.json drops a key whose value is null, so unset fields are left out of the
			// payload.
			jsonObj.put("content", content);
			jsonObj.put("extra", extra);
			jsonObj.put("imgurl", imgurl);
			jsonObj.put("ddsendinfo",ddsendinfo);
			if (this.getJSONUserInfo() != null) {
				jsonObj.putOpt("user", this.getJSONUserInfo());
			}
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		Log.e("tag","endoced message");

		try {
			// Null is returned only if UTF-8 encoding fails.
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Unlike the other getters, this one never returns null.
	 */
	public String getContent() {
		if (content == null) {
			return "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getimgurl() {
		return imgurl;
	}

	public void setimgurl(String path) {
		this.imgurl = path;
	}

	public  String getDdsendinfo(){
		return ddsendinfo;
	}

	public  void setDdsendinfo(String info){
		this.ddsendinfo = info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order extra, content, imgurl, ddsendinfo, user must match the reads in the
		// Parcel constructor.
		ParcelUtils.writeToParcel(dest, getExtra());
		ParcelUtils.writeToParcel(dest, content);
		ParcelUtils.writeToParcel(dest, imgurl);
		ParcelUtils.writeToParcel(dest, ddsendinfo);
		ParcelUtils.writeToParcel(dest, getUserInfo());
	}

	public static final Parcelable.Creator<ShareMessageContent> CREATOR = new Parcelable.Creator<ShareMessageContent>() {

		@Override
		public ShareMessageContent createFromParcel(Parcel source) {
			return new ShareMessageContent(source);
		}

		@Override
		public ShareMessageContent[] newArray(int size) {
			return new ShareMessageContent[size];
		}
	};

	/**
	 * Reads in the same order that writeToParcel wrote.
	 */
	protected ShareMessageContent(Parcel in) {
		setExtra(ParcelUtils.readFromParcel(in));
		setContent(ParcelUtils.readFromParcel(in));
		setimgurl(ParcelUtils.readFromParcel(in));
		setDdsendinfo(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
	}
}
