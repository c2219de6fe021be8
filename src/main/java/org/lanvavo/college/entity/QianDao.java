/*
 * Models one record with coordinates, location text, images and a count, built from JSON, copied
 * field by field, or moved through an Android Parcel. The JSON constructor fills everything except
 * nickname, avatar and the two index fields, which stay unset until callers assign them. The copy
 * constructor and the parcel round trip carry nickname and avatar but not lat_index or lng_index.
 * writeToParcel and the Parcel constructor must keep the same field order and types, or values
 * read back shift into the wrong fields.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class QianDao extends BaseManager implements Parcelable {

    public QianDao(JSONObject obj) throws RequestException {
        // A null object leaves every field at its default, null for strings and 0 for numbers,
        // instead of failing.
        if (obj == null) {
            return;
        }
        try {
            this.id = get(obj, "id");
            this.workgroup_id = get(obj, "workgroup_id");
            this.uid = get(obj, "uid");
            this.lng = get(obj, "lng");
            this.lat = get(obj, "lat");
            // The same "lng" and "lat" keys are read a second time as doubles, so both the text
            // and the numeric form are available.
            this.lng_d = getdouble(obj, "lng");
            this.lat_d = getdouble(obj, "lat");
            this.location = get(obj, "location");
            this.address = get(obj, "address");
            this.sign_date = get(obj, "sign_date");
            this.create_time = get(obj, "create_time");
            this.remark = get(obj, "remark");
            this.image_str = get(obj, "image_str");
            this.image_thumb_str = get(obj, "image_thumb_str");
            this.sign_num = getInt(obj, "sign_num");
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    /**
     * lat_index and lng_index are not copied, so the new instance starts with both at 0.
     */
    public QianDao(QianDao obj) {
        this.id = obj.id;
        this.workgroup_id = obj.workgroup_id;
        this.uid = obj.uid;
        this.lng = obj.lng;
        this.lat = obj.lat;
        this.lng_d = obj.lng_d;
        this.lat_d = obj.lat_d;
        this.location = obj.location;
        this.address = obj.address;
        this.sign_date = obj.sign_date;
        this.create_time = obj.create_time;
        this.remark = obj.remark;
        this.image_str = obj.image_str;
        this.image_thumb_str = obj.image_thumb_str;
        this.sign_num = obj.sign_num;
        this.avatar = obj.avatar;
        this.nickname = obj.nickname;
    }

    public QianDao() {

    }

    public String id;
    public String workgroup_id;
    public String uid;
    public String lng;
    public String lat;
    public double lng_d;
    public double lat_d;
    public String location;
    public String address;
    public String sign_date;
    public String create_time;
    public String remark;
    public String image_str;
    public String image_thumb_str;
    public int sign_num;

    public String nickname;
    public String avatar;

    /**
     * Neither index is parsed, copied or parceled, so a value set here is lost across a copy or a
     * parcel round trip.
     */
    public int lat_index;
    public int lng_index;

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(workgroup_id);
        dest.writeString(uid);
        dest.writeString(lng);
        dest.writeString(lat);
        dest.writeDouble(lng_d);
        dest.writeDouble(lat_d);
        dest.writeString(location);
        dest.writeString(address);
        dest.writeString(sign_date);
        dest.writeString(create_time);
        // sign_num is written between create_time and nickname; the Parcel constructor reads it at
        // the same point.
        dest.writeInt(sign_num);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(remark);
        dest.writeString(image_str);
        dest.writeString(image_thumb_str);

    }

    public static final Parcelable.Creator<QianDao> CREATOR = new Parcelable.Creator<QianDao>() {
        public QianDao createFromParcel(Parcel in) {
            return new QianDao(in);
        }

        public QianDao[] newArray(int size) {
            return new QianDao[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering only one side
     * misreads every field after the change.
     */
    protected QianDao(Parcel in) {
        this.id = in.readString();
        this.workgroup_id = in.readString();
        this.uid = in.readString();
        this.lng = in.readString();
        this.lat = in.readString();
        this.lng_d = in.readDouble();
        this.lat_d = in.readDouble();
        this.location = in.readString();
        this.address = in.readString();
        this.sign_date = in.readString();
        this.create_time = in.readString();
        this.sign_num = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.remark = in.readString();
        this.image_str = in.readString();
        this.image_thumb_str = in.readString();
    }
}
