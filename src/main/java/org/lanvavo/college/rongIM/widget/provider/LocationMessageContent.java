/*
 * Defines the custom chat message tagged DDW:staffLocation, holding a text, an extra string and
 * optional sender user info. encode and the byte[] constructor convert it to and from UTF-8 JSON
 * under the keys content, extra and user. writeToParcel and the Parcel constructor, which CREATOR
 * calls, carry it between Android components in the fixed order extra, content, user.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "DDW:staffLocation", flag = 3)
public class LocationMessageContent extends MessageContent {
    private String content;
    protected String extra;

    protected LocationMessageContent() {
    }

    /**
     * The second argument is stored as extra whatever it holds; no separate field for a picture
     * address exists.
     */
    public static LocationMessageContent obtain(String content, String portraitUri) {

        LocationMessageContent locationMessageContent = new LocationMessageContent();
        locationMessageContent.setContent(content);
        locationMessageContent.setExtra(portraitUri);
        return locationMessageContent;
    }

    public static final Creator<LocationMessageContent> CREATOR = new Creator<LocationMessageContent>() {

        @Override
        public LocationMessageContent createFromParcel(Parcel source) {
            return new LocationMessageContent(source);
        }

        @Override
        public LocationMessageContent[] newArray(int size) {
            return new LocationMessageContent[size];
        }
    };

    /**
     * Decodes a received payload. A malformed JSON string throws JSONException, which is
     * swallowed, so keys read before the error keep their values and the rest stay null. Each
     * field is set only when its key is present.
     */
    public LocationMessageContent(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("extra"))
                setExtra(jsonObj.optString("extra"));

            if (jsonObj.has("user")) {
                // getJSONObject throws if "user" is not an object, which also ends decoding
                // through the swallowed catch.
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

        } catch (JSONException e) {
        }
    }

    /**
     * 将消息内容进行编码
     */
    @Override
    public byte[] encode() {

        // org.json removes a key whose value is null, so a null content or extra is left out and
        // decodes back to null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("extra", getExtra());

            // getJSONUserInfo is called twice, once for the null check and once for the value, and
            // "user" is written only when it is not null.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");

        try {
            // UTF-8 support is guaranteed by the Java platform, so the null return below is not
            // reached in practice.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getContent() {
        // Never returns null, unlike getExtra, which returns extra unchanged.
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
        // Fixed write order extra, content, user, which the Parcel constructor must read back in
        // the same sequence.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; user info is rebuilt as a UserInfo.
     */
    protected LocationMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
