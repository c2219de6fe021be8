/*
 * Defines a custom chat message type, tagged "DDW:mediaAt", that carries a text content, an extra
 * string and optional sender user info. encode writes these fields as UTF-8 JSON and the byte[]
 * constructor reads that JSON back. writeToParcel and the Parcel constructor do the same for
 * Android parcels, and both must handle the fields in one order: extra, content, then user info.
 * obtain is the way to build an outgoing instance, since the no-argument constructor is protected.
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

@MessageTag(value = "DDW:mediaAt", flag = 3)
public class TransmitMessageContent extends MessageContent {

    private String content;

    protected TransmitMessageContent() {
    }

    public static TransmitMessageContent obtain(String content, String extra) {
        TransmitMessageContent model = new TransmitMessageContent();
        model.setContent(content);
        model.setExtra(extra);

        return model;
    }


    protected String extra;


    /**
     * A key absent from the JSON leaves its field null. If the bytes are not valid JSON, the
     * exception is swallowed and every field stays null.
     */
    public TransmitMessageContent(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content"))
                content = jsonObj.optString("content");
            if (jsonObj.has("extra"))
                extra = jsonObj.optString("extra");
            // User info is attached only when a "user" object is present, using the parser
            // inherited from MessageContent.
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
        } catch (JSONException e) {

        }

    }

    /**
     * org.json drops a key whose value is put as null, so a null content or extra is simply
     * omitted. Decoding such bytes then leaves that field null again.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {

            jsonObj.put("content", this.content);
            jsonObj.put("extra", this.extra);
            // The "user" key is written only when the inherited user info converts to a non-null
            // JSON object.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());

        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");

        String json = jsonObj.toString();

        try {
            return json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 conversion throws, in which case null is returned instead of
        // bytes.
        return null;
    }

    public String getContent() {

        // Returns "" for a null content, so callers never receive null here; getExtra, by
        // contrast, can return null.
        return content == null ? "" : content;
    }

    /**
     * 设置文本消息内容。
     *
     * @param content 文本消息内容。
     */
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
        // The write order must match the reads in the Parcel constructor, or fields come back
        // swapped.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    /**
     * Android uses this to rebuild instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<TransmitMessageContent> CREATOR = new Parcelable.Creator<TransmitMessageContent>() {

        @Override
        public TransmitMessageContent createFromParcel(Parcel source) {
            return new TransmitMessageContent(source);
        }

        @Override
        public TransmitMessageContent[] newArray(int size) {
            return new TransmitMessageContent[size];
        }
    };

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     *
     * @param in 实现了Parcelable接口的类的实例。
     */
    protected TransmitMessageContent(Parcel in) {
        // Reads in the same order writeToParcel wrote: extra, content, user info.
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }


}
