/*
 * Carries one picture for full-size viewing, its address and a description, through an Intent as a
 * Parcelable.
 */
package com.brirobex.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大图浏览的一张图: 图片地址和它的说明 (或低清图地址), 随 Intent 传给 ShowPicAnimationActivity。
 */
public class ImageInfos implements Parcelable {
	private String imgUrl;
	private String describe;

	public ImageInfos(String imgUrl, String describe) {
		this.imgUrl = imgUrl;
		this.describe = describe;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDescribe() {
		return describe;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgUrl);
		dest.writeString(describe);
	}

	public static final Creator<ImageInfos> CREATOR = new Creator<ImageInfos>() {
		@Override
		public ImageInfos createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString fills imgUrl and the
			// second fills describe, matching the order writeToParcel writes them.
			return new ImageInfos(in.readString(), in.readString());
		}

		@Override
		public ImageInfos[] newArray(int size) {
			return new ImageInfos[size];
		}
	};
}
