package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of the IM cloud replacement (io.rong is not served): writes and reads possibly-null values
 * to and from a parcel, each behind a presence flag.
 */
public class ParcelUtils {

	public static void writeToParcel(Parcel out, String value) {
		out.writeInt(value == null ? 0 : 1);
		if (value != null) {
			out.writeString(value);
		}
	}

	public static void writeToParcel(Parcel out, Parcelable value) {
		out.writeInt(value == null ? 0 : 1);
		if (value != null) {
			out.writeParcelable(value, 0);
		}
	}

	public static String readFromParcel(Parcel in) {
		return in.readInt() == 1 ? in.readString() : null;
	}

	public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> type) {
		return in.readInt() == 1 ? in.<T>readParcelable(type.getClassLoader()) : null;
	}
}
