/*
 * Defines a chat message registered as "DDW:okrnew" that is counted and persisted, holding a
 * display text, an extra string and optional sender info. encode turns the three values into UTF-8
 * JSON bytes, and the byte[] constructor parses them back under the same keys. writeToParcel and
 * the Parcel constructor move the same values through a Parcel in matching order, which lets the
 * message travel in an Intent. Outgoing messages are created with obtain.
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

@MessageTag(value = "DDW:okrnew",flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class OKRNewMessageContent extends MessageContent {

    private String content;
    protected String extra;

    protected OKRNewMessageContent() {
    }

    public static OKRNewMessageContent obtain(String content, String extra) {
        OKRNewMessageContent customerServiceMessage = new OKRNewMessageContent();
        customerServiceMessage.setContent(content);
        customerServiceMessage.setExtra(extra);
        return customerServiceMessage;
    }

    /**
     * Parsing is lenient: an absent key leaves its field null, and a JSONException is swallowed,
     * keeping the fields read before it. For example, {"extra":"x"} decodes to extra "x", a null
     * content and no user info.
     */
    public OKRNewMessageContent(byte[] data) {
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
            // Putting a null value drops the key from the JSON, so a null content or extra comes
            // back null after decoding.
            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);
            // The "user" object is added only when sender info is present, which pairs with the
            // has("user") check in the decoding constructor.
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
        // An unset content is reported as "", so callers receive a non-null string.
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
     * The order extra, content, user info is the order the Parcel constructor reads, and the two
     * must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.content);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }

    protected OKRNewMessageContent(Parcel in) {
        this.setExtra(ParcelUtils.readFromParcel(in));
        this.setContent(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.<UserInfo>readFromParcel(in, UserInfo.class));
    }

    /**
     * Creator that Parcelable requires in order to rebuild the message from a parcel.
     */
    public static final Parcelable.Creator<OKRNewMessageContent> CREATOR = new Parcelable.Creator() {
        public OKRNewMessageContent createFromParcel(Parcel source) {
            return new OKRNewMessageContent(source);
        }

        public OKRNewMessageContent[] newArray(int size) {
            return new OKRNewMessageContent[size];
        }
    };



}
