/*
 * Holds one image record (id, two image URLs and regdate) parsed from JSON, and can be passed
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor
 * both use the order id, imgurlbig, imgurl, regdate. Changing that order on one side only would
 * mix up the values.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 图片实体
 *
 * 
 */
public class MyImages extends BaseManager  implements Parcelable {
	
	private String id;
	private String imgurlbig;
	private String imgurl;
	private String regdate;
	
	public MyImages(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.imgurlbig = get(json, "imgurlbig");
				this.imgurl = get(json, "imgurl");
				this.regdate = get(json, "regdate");
				// Logs the summary only after all four fields have parsed.
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
			
		}
	}
	
	
	/**
	 * regdate is left out of this summary.
	 */
	@Override
	public String toString() {
		return "MyImages [" +
				"id=" + id +
				", imgurlbig=" + imgurlbig +
				", imgurl=" + imgurl;
	}

	public String getId() {
		return id;
	}
	
	public String getimgurlbig() {
		return imgurlbig;
	}

	public String getimgurl() {
		return imgurl;
	}
	
	public String getregdate() {
		return regdate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.imgurlbig);
		dest.writeString(this.imgurl);
		dest.writeString(this.regdate);
	}
	
	/**
	 * Android looks up this static field to rebuild instances; it is the only caller of the
	 * private Parcel constructor.
	 */
	public static final Creator<MyImages> CREATOR = new Creator<MyImages>() {
		public MyImages createFromParcel(Parcel source) {
			return new MyImages(source);
		}
		
		public MyImages[] newArray(int size) {
			return new MyImages[size];
		}
	};
	/**
	 * Reads the four strings in the same order writeToParcel wrote them.
	 */
	private MyImages(Parcel in){
		this.id = in.readString();
		this.imgurlbig = in.readString();
		this.imgurl = in.readString();
		this.regdate = in.readString();
	}
}
