package com.amap.api.services.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchServer;

import org.json.JSONObject;

/** One input tip: a place whose name matches what was typed; passed between screens as a Parcelable. */
public class Tip implements Parcelable {
	private String poiID = "";
	private String name = "";
	private String district = "";
	private String adcode = "";
	private String address = "";
	private LatLonPoint point;

	static Tip fromJson(JSONObject o) {
		Tip t = new Tip();
		t.poiID = o.optString("id");
		t.name = o.optString("name");
		t.district = o.optString("district");
		t.adcode = o.optString("adcode");
		t.address = o.optString("address");
		t.point = SearchServer.point(o.optString("location"));
		return t;
	}

	public String getPoiID() {
		return poiID;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdcode() {
		return adcode;
	}

	public String getAddress() {
		return address;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(poiID);
		out.writeString(name);
		out.writeString(district);
		out.writeString(adcode);
		out.writeString(address);
		out.writeInt(point == null ? 0 : 1);
		if (point != null) {
			out.writeDouble(point.getLatitude());
			out.writeDouble(point.getLongitude());
		}
	}

	public static final Creator<Tip> CREATOR = new Creator<Tip>() {
		@Override
		public Tip createFromParcel(Parcel in) {
			Tip t = new Tip();
			t.poiID = in.readString();
			t.name = in.readString();
			t.district = in.readString();
			t.adcode = in.readString();
			t.address = in.readString();
			if (in.readInt() == 1) {
				t.point = new LatLonPoint(in.readDouble(), in.readDouble());
			}
			return t;
		}

		@Override
		public Tip[] newArray(int size) {
			return new Tip[size];
		}
	};
}
