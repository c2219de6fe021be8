/*
 * Writes nullable values to a Parcel as an int marker, 1 for present and 0 for null, followed by
 * the value only when present. Each reader takes the marker and reads a value only when it equals
 * 1, otherwise returning null. Reads must mirror the writes in order and type, because a Parcel
 * holds no field names.
 */
package com.brirobex.photopicker.util;

import android.os.Parcel;

public class ParcelUtils2 {
    public static void writeNullableString(Parcel parcel, String item) {
        if (item != null) {
            parcel.writeInt(1);
            parcel.writeString(item);
        } else {
            parcel.writeInt(0);
        }
    }

    public static void writeNullableLong(Parcel parcel, Long item) {
        if (item != null) {
            parcel.writeInt(1);
            parcel.writeLong(item);
        } else {
            parcel.writeInt(0);
        }
    }

    public static void writeNullableInt(Parcel parcel, Integer item) {
        if (item != null) {
            parcel.writeInt(1);
            parcel.writeInt(item);
        } else {
            parcel.writeInt(0);
        }
    }

    public static Integer readNullableInt(Parcel parcel) {
        return (parcel.readInt() == 1) ? parcel.readInt() : null;
    }

    public static Long readNullableLong(Parcel parcel) {
        return (parcel.readInt() == 1) ? parcel.readLong() : null;
    }

    public static String readNullableString(Parcel parcel) {
        return (parcel.readInt() == 1) ? parcel.readString() : null;
    }
}
