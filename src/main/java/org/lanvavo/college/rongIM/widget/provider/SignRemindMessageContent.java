/*
 * Defines a custom IM message payload that carries a content string, an extra string and optional
 * sender user info. It moves in two ways. encode() and the byte[] constructor turn it into UTF-8
 * JSON with the keys "content", "extra" and "user" and read it back. writeToParcel and the Parcel
 * constructor carry it between Android components. Each pair must keep the same key names and
 * field order, or the data cannot be read back.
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
 * The tag value is the message type name that both sender and receiver must share. The flags make
 * each such message count toward unread totals and be stored locally.
 */
@MessageTag(value = "DDW:signremind", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SignRemindMessageContent extends MessageContent {
    protected SignRemindMessageContent() {
    }

    /**
     * Factory that replaces the protected no-argument constructor. Either argument may be null; in
     * that case getContent() reports "" and getExtra() reports null.
     */
    public static SignRemindMessageContent obtain(String content,String extra) {
        SignRemindMessageContent sricontent = new SignRemindMessageContent();
        sricontent.setContent(content);
        sricontent.setExtra(extra);
        return sricontent;
    }

    public static final Creator<SignRemindMessageContent> CREATOR = new Creator<SignRemindMessageContent>() {
        @Override
        public SignRemindMessageContent createFromParcel(Parcel source) {
            return new SignRemindMessageContent(source);
        }

        @Override
        public SignRemindMessageContent[] newArray(int size) {
            return new SignRemindMessageContent[size];
        }
    };

    protected String extra;
    private String content;
    /**
     * Keys missing from the JSON leave their fields null. A parse error is caught, so any fields
     * set before it keep their values and the rest stay null.
     */
    public SignRemindMessageContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content"))
                this.content = jsonObj.optString("content");
            if (jsonObj.has("extra"))
                this.extra = jsonObj.optString("extra");
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * With org.json, putting a null value removes the key, so a null content or extra is left out
     * of the output. The byte[] constructor then leaves that field null on the receiving side.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("extra", extra);
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag","endoced message");

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getContent() {
        return content == null ? "" : content;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order extra, content, user info. The Parcel constructor reads in the same
        // order, so changing only one side would swap or corrupt the fields.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected SignRemindMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
