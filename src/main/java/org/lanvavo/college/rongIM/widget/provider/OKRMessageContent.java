/*
 * Defines a chat message registered as "DDW:okrfinish" that is counted and persisted, and carries
 * a display text, an extra string and optional sender info. encode writes these three values as a
 * JSON object in UTF-8 bytes, and the byte[] constructor reads the same keys back. writeToParcel
 * and the Parcel constructor copy the same three values in a fixed order so the message can pass
 * through an Intent. New outgoing messages are built with obtain.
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

@MessageTag(value = "DDW:okrfinish", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OKRMessageContent extends MessageContent {

    private String content;
    protected String extra;

    protected OKRMessageContent() {
    }

    public static OKRMessageContent obtain(String content, String extra) {
        OKRMessageContent customerServiceMessage = new OKRMessageContent();
        customerServiceMessage.setContent(content);
        customerServiceMessage.setExtra(extra);
        return customerServiceMessage;
    }

    /**
     * Decoding is lenient: a missing key leaves its field null, and a JSON error is swallowed,
     * keeping whatever was read before it. For example, the payload {"content":"hi"} gives content
     * "hi", a null extra and no user info.
     */
    public OKRMessageContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                this.content = jsonObj.optString("content");
            }

            if (jsonObj.has("extra")) {
                this.extra = jsonObj.optString("extra");
            }

            if (jsonObj.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so a null content or extra is left
            // out of the JSON, and decoding leaves that field null again.
            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);
            // The "user" key is written only when sender info is attached, which matches the
            // has("user") check when decoding.
            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag","endoced message");

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContent() {
        // A null content reads as "", so callers get a non-null string.
        return null == this.content?"":this.content;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order extra, content, user info must match the Parcel constructor, which reads
     * back in that same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    protected OKRMessageContent(Parcel in) {
        this.setExtra(ParcelUtils.readFromParcel(in));
        this.setContent(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.<UserInfo>readFromParcel(in, UserInfo.class));
    }

    /**
     * Creator that Parcelable requires in order to rebuild the message on the receiving side.
     */
    public static final Parcelable.Creator<OKRMessageContent> CREATOR = new Parcelable.Creator() {
            public OKRMessageContent createFromParcel(Parcel source) {
                return new OKRMessageContent(source);
            }

            public OKRMessageContent[] newArray(int size) {
                return new OKRMessageContent[size];
            }
        };
}
