/*
 * Holds five integer counters parsed from JSON and carried between Android components as a
 * Parcelable. Each counter comes from the JSON key with its own name, and the Parcel writer and
 * reader handle the five ints in one fixed order.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Yesterday extends BaseManager implements Parcelable {
    public int do_diary_num;
    public int do_overdue_num;
    public int follow_diary_num;
    public int follow_overdue_num;
    public int follow_finish_num;

    /**
     * A null object leaves every counter at 0; a JSONException from any read is rethrown wrapped
     * in RequestException.
     */
    public Yesterday(JSONObject jObj) throws RequestException {
        if (jObj != null) {
            try {
                do_diary_num = this.getInt(jObj, "do_diary_num");
                do_overdue_num = this.getInt(jObj, "do_overdue_num");
                follow_diary_num = this.getInt(jObj, "follow_diary_num");
                follow_overdue_num = this.getInt(jObj, "follow_overdue_num");
                follow_finish_num = this.getInt(jObj, "follow_finish_num");
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of these writes must match the reads in the private constructor, or counts
        // would land in the wrong fields.
        parcel.writeInt(do_diary_num);
        parcel.writeInt(do_overdue_num);
        parcel.writeInt(follow_diary_num);
        parcel.writeInt(follow_overdue_num);
        parcel.writeInt(follow_finish_num);
    }

    public static final Creator<Yesterday> CREATOR = new Creator<Yesterday>() {
        @Override
        public Yesterday createFromParcel(Parcel parcel) {
            return new Yesterday(parcel);
        }

        @Override
        public Yesterday[] newArray(int i) {
            return new Yesterday[i];
        }
    };

    /**
     * Only CREATOR calls this, reading the ints in write order.
     */
    private Yesterday(Parcel parcel) {
        do_diary_num = parcel.readInt();
        do_overdue_num = parcel.readInt();
        follow_diary_num = parcel.readInt();
        follow_overdue_num = parcel.readInt();
        follow_finish_num = parcel.readInt();
    }


}
