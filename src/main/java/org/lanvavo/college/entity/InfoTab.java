/*
 * Channel record that is read from JSON, stored by LitePal and passed between screens as a
 * Parcelable. The parcel holds channelid and then name, and the Parcel constructor reads them back
 * in that same order.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

import xtom.frame.exception.RequestException;

/**
 * One channel (tab) of the info stream, as the channel list answers it; LitePal keeps the list and
 * each page gets its tab as a Parcelable argument.
 */
public class InfoTab extends LitePalSupport implements Parcelable {

	private String channelid;
	private String name;

	/**
	 * LitePal rebuilds the rows it reads through this no-argument constructor.
	 */
	public InfoTab() {
	}

	public InfoTab(JSONObject json) throws RequestException {
		try {
			// isNull is true both for a missing key and for a JSON null, so either case leaves the
			// field null instead of throwing.
			channelid = json.isNull("channelid") ? null : json.getString("channelid");
			name = json.isNull("name") ? null : json.getString("name");
		} catch (JSONException e) {
			throw new RequestException(e);
		}
	}

	/**
	 * Must read in the same order that writeToParcel writes; otherwise channelid and name would
	 * swap.
	 */
	protected InfoTab(Parcel in) {
		channelid = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(channelid);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<InfoTab> CREATOR = new Creator<InfoTab>() {
		@Override
		public InfoTab createFromParcel(Parcel in) {
			return new InfoTab(in);
		}

		@Override
		public InfoTab[] newArray(int size) {
			return new InfoTab[size];
		}
	};

	public String getChannelid() {
		return channelid;
	}

	public String getName() {
		return name;
	}
}
