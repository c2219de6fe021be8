/*
 * Holds one OKR message payload, an id, an objective and a key results text, filled either from a
 * JSON string or from a Parcel. The JSON constructor reads the three keys through the inherited
 * get helper and reshapes the results text. writeToParcel and the Parcel constructor used by
 * CREATOR must keep the same field order for an instance to round-trip.
 */
package org.lanvavo.college.rongIM.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class OKRMessageUtils extends BaseManager implements Parcelable {

    private String okr_id; // okr id
    private String okr_objective; // okr 目标
    private String okr_result; // okr 关键结果，多个结果以字符0x1e分隔，解析时去掉首个分隔符并替换为空格


    /**
     * A JSONException is printed, not thrown; fields not yet set stay null, so a bad string still
     * yields an object.
     */
    public OKRMessageUtils(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            setOkr_id(get(jo,"okr_id"));
            setOkr_objective(get(jo,"okr_objective"));
            String str = get(jo,"okr_result");
            if(!isNull(str)){
                // For a value of 0x1e + "Grow" + 0x1e + "Ship", the leading separator is dropped
                // and the inner one becomes a space, giving "Grow Ship"; only the first character
                // is checked for removal.
                if(str.charAt(0)==0x1e){
                    str = str.substring(1,str.length());
                }
                str = str.replace((char)0x1e,' ');
            }
            setOkr_result(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOkr_id() {
        return okr_id;
    }

    public void setOkr_id(String okr_id) {
        this.okr_id = okr_id;
    }

    public String getOkr_objective() {
        return okr_objective;
    }

    public void setOkr_objective(String okr_objective) {
        this.okr_objective = okr_objective;
    }

    public String getOkr_result() {
        return okr_result;
    }

    public void setOkr_result(String okr_result) {
        this.okr_result = okr_result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.okr_id);
        dest.writeString(this.okr_objective);
        dest.writeString(this.okr_result);
    }

    protected OKRMessageUtils(Parcel in) {
        this.okr_id = in.readString();
        this.okr_objective = in.readString();
        this.okr_result = in.readString();
    }

    public static final Creator<OKRMessageUtils> CREATOR = new Creator<OKRMessageUtils>() {
        @Override
        public OKRMessageUtils createFromParcel(Parcel source) {
            return new OKRMessageUtils(source);
        }

        @Override
        public OKRMessageUtils[] newArray(int size) {
            return new OKRMessageUtils[size];
        }
    };
}
