/*
 * Custom message type "DDW:DDMessageArrive", marked counted and persisted, carrying a display
 * text, an opaque extra string and optional sender user info. encode writes these as UTF-8 JSON
 * and the byte[] constructor reads them back. writeToParcel and the Parcel constructor move the
 * same three values in a fixed order.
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

@MessageTag(flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED,value = "DDW:DDMessageArrive")
public class ArriveMessageContentEx extends MessageContent {

    private String content;
    protected String extra;

    /**
     * Creator required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ArriveMessageContentEx> CREATOR = new Parcelable.Creator<ArriveMessageContentEx>() {

        @Override
        public ArriveMessageContentEx createFromParcel(Parcel source) {
            return new ArriveMessageContentEx(source);
        }

        @Override
        public ArriveMessageContentEx[] newArray(int size) {
            return new ArriveMessageContentEx[size];
        }
    };

    protected ArriveMessageContentEx() {

    }

    /**
     * Public factory, since the no-argument constructor is protected.
     */
    public static ArriveMessageContentEx obtain(String content, String extra) {
        ArriveMessageContentEx de = new ArriveMessageContentEx();
        de.setContent(content);
        de.setExtra(extra);
        return de;
    }

    /**
     * Decodes the JSON that encode produces. Absent keys leave fields null, and a JSONException is
     * swallowed, keeping whatever was set before the failing key.
     */
    public ArriveMessageContentEx(byte[] data) {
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
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

        } catch (JSONException e) {

        }
    }

    /**
     * With Android's JSONObject, a null content or extra leaves that key out, and "user" is added
     * only when user info is set. Returns null only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", content);
            jsonObj.put("extra", extra);
            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Log.e("tag", "endoced message");
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Never returns null; an unset content reads as an empty string.
     */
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

    /**
     * Writes extra, content, then user info; the Parcel constructor must read them back in exactly
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    protected ArriveMessageContentEx(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }
}
