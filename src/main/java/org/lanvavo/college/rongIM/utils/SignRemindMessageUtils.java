/*
 * Holds a message payload of eight string fields, built from a JSON string or restored from a
 * Parcel. The JSON constructor copies each key of the same name through the inherited get helper,
 * with no reshaping. writeToParcel and the Parcel constructor used by CREATOR share one fixed
 * field order, which is what lets a parcelled instance come back with each value in its own field.
 */
package org.lanvavo.college.rongIM.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class SignRemindMessageUtils extends BaseManager implements Parcelable {

    private String msg;
    private String task_id;
    private String id;
    private String type;
    private String time;
    private String require_time;
    private String work_date;
    private String photo;

    /**
     * A JSONException is printed rather than thrown: fields read before the failure keep their
     * values, later ones stay null, and a string that is not valid JSON leaves all eight fields
     * null.
     */
    public SignRemindMessageUtils(String jsonStr){
        try {
            JSONObject jo = new JSONObject(jsonStr);
            setMsg(get(jo,"msg"));
            setTask_id(get(jo,"task_id"));
            setId(get(jo,"id"));
            setType(get(jo,"type"));
            setTime(get(jo,"time"));
            setRequire_time(get(jo, "require_time"));
            setWork_date(get(jo,"work_date"));
            setPhoto(get(jo,"photo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRequire_time() {
        return require_time;
    }

    public void setRequire_time(String require_time) {
        this.require_time = require_time;
    }

    public String getWork_date() {
        return work_date;
    }

    public void setWork_date(String work_date) {
        this.work_date = work_date;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeString(this.task_id);
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.time);
        dest.writeString(this.require_time);
        dest.writeString(this.work_date);
        dest.writeString(this.photo);
    }

    /**
     * Restores the fields in the order writeToParcel wrote them; it is reached through
     * CREATOR.createFromParcel.
     */
    protected SignRemindMessageUtils(Parcel in) {
        this.msg = in.readString();
        this.task_id = in.readString();
        this.id = in.readString();
        this.type = in.readString();
        this.time = in.readString();
        this.require_time = in.readString();
        this.work_date = in.readString();
        this.photo = in.readString();
    }

    /**
     * CREATOR is the static field that the Parcelable mechanism looks up by name to rebuild single
     * instances and arrays of this class.
     */
    public static final Parcelable.Creator<SignRemindMessageUtils> CREATOR = new Parcelable.Creator<SignRemindMessageUtils>() {
        @Override
        public SignRemindMessageUtils createFromParcel(Parcel source) {
            return new SignRemindMessageUtils(source);
        }

        @Override
        public SignRemindMessageUtils[] newArray(int size) {
            return new SignRemindMessageUtils[size];
        }
    };
}
