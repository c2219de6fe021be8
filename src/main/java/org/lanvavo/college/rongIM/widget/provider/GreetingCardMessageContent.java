/*
 * Defines the custom chat message tagged DDW:GreetingCard, which carries a display text, an extra
 * string and optional sender info. It travels in two forms. encode and the byte[] constructor
 * convert it to and from UTF-8 JSON with the keys content, extra and user. writeToParcel and the
 * Parcel constructor, which CREATOR calls, pass it between Android components. The Parcel pair
 * depends on reading the fields in the same order they were written.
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

@MessageTag(value = "DDW:GreetingCard", flag = 3)
public class GreetingCardMessageContent extends MessageContent {
    private String content;
    protected String extra;

    protected GreetingCardMessageContent() {
    }

    /**
     * The second argument is stored as extra, not as a picture address;
     * GreetingCardMessageProvider later parses extra as GreetingCard JSON.
     */
    public static GreetingCardMessageContent obtain(String content, String portraitUri) {

        GreetingCardMessageContent greetingCardMessageContent = new GreetingCardMessageContent();

        greetingCardMessageContent.setContent(content);
        greetingCardMessageContent.setExtra(portraitUri);
        return greetingCardMessageContent;
    }

    public static final Creator<GreetingCardMessageContent> CREATOR = new Creator<GreetingCardMessageContent>() {

        @Override
        public GreetingCardMessageContent createFromParcel(Parcel source) {
            return new GreetingCardMessageContent(source);
        }

        @Override
        public GreetingCardMessageContent[] newArray(int size) {
            return new GreetingCardMessageContent[size];
        }
    };

    /**
     * Decodes a received payload. A malformed JSON string throws JSONException, which is
     * swallowed, so fields set before the error keep their values and the rest stay null. A key is
     * copied only when it is present.
     */
    public GreetingCardMessageContent(byte[] data) {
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

                // getJSONObject throws if "user" is not a JSON object, which ends decoding through
                // the same swallowed catch.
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

        // org.json drops a key whose value is null, so a null content or extra is left out of the
        // payload and stays null when the payload is decoded.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", content);
            jsonObj.put("extra", getExtra());

            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");

        try {
            // The Java platform always supports UTF-8, so the catch below and the null return
            // after it are not reached in practice.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getContent() {
        // Null is mapped to "", so callers never get null from this getter, while getExtra can
        // still return null.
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
        // Writes extra, then content, then user info. The Parcel constructor reads them back in
        // this same order, so both must change together.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected GreetingCardMessageContent(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
