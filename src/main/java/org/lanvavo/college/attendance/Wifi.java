/*
 * Built from a JSON object or from a Parcel; writeToParcel and CREATOR must keep ssid, then mac,
 * in the same order, or the two values are read swapped.
 */
package org.lanvavo.college.attendance;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/** A Wi-Fi network an attendance place accepts punches from: its name (ssid) and router address (mac). */
public class Wifi extends BaseManager implements Parcelable {
	public String ssid;
	public String mac;

	public Wifi() {
	}

	public Wifi(JSONObject json) throws RequestException {
		// A null object leaves both fields null, while an object with missing keys gives empty
		// strings through optString.
		if (json == null) {
			return;
		}
		ssid = json.optString("ssid");
		mac = json.optString("mac");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ssid);
		out.writeString(mac);
	}

	public static final Creator<Wifi> CREATOR = new Creator<Wifi>() {
		@Override
		public Wifi createFromParcel(Parcel in) {
			// The empty constructor sets nothing, so the fields are filled here, in the order they
			// were written.
			Wifi w = new Wifi();
			w.ssid = in.readString();
			w.mac = in.readString();
			return w;
		}

		@Override
		public Wifi[] newArray(int size) {
			return new Wifi[size];
		}
	};
}
