/*
 * Describes one uploaded image with small and large image values, width, height and id, either
 * parsed from JSON or given directly. The JSON constructor also keeps the whole source object as a
 * string before parsing. writeToParcel and the private Parcel constructor must write and read the
 * same five strings in the same order, starting with image_large, or values land in the wrong
 * fields.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class UpImages extends BaseManager implements Parcelable {

	private String image;
	private String image_large;
	private String width;
	private String height;
	private String id;
	private String jsonString;

	public UpImages(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			// Captured before any key is read, so it holds the full input object, including keys
			// this class ignores.
			jsonString = jsonInfo.toString();
			try {
				image = get(jsonInfo, "image");
				image_large = get(jsonInfo, "image_large");
				width = get(jsonInfo, "width");
				height = get(jsonInfo, "height");
				id = get(jsonInfo, "id");
			} catch (JSONException e) {
				throw new RequestException(e);
			}

		}

	}

	public UpImages(String image, String image_large, String width,
			String height) {
		super();
		this.image = image;
		this.image_large = image_large;
		this.width = width;
		this.height = height;
	}

	public String getimgurlbig() {
		return image_large;
	}

	public String getimgurl() {
		return image;
	}

	public String getwidth() {
		return width;
	}

	public String getheight() {
		return height;
	}

	public String getid() {
		return id;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// jsonString is not written, so an instance rebuilt through CREATOR returns null from
		// getJsonString.
		dest.writeString(image_large);
		dest.writeString(image);
		dest.writeString(width);
		dest.writeString(height);
		dest.writeString(id);
	}

	public static final Parcelable.Creator<UpImages> CREATOR = new Parcelable.Creator<UpImages>() {

		@Override
		public UpImages createFromParcel(Parcel source) {
			return new UpImages(source);
		}

		@Override
		public UpImages[] newArray(int size) {
			return new UpImages[size];
		}
	};

	private UpImages(Parcel in) {
		image_large = in.readString();
		image = in.readString();
		width = in.readString();
		height = in.readString();
		id = in.readString();
	}
}
