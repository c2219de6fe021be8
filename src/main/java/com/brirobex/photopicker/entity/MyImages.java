/*
 * Holds one image record parsed from a JSON object, with an id, large and normal image URLs and a
 * registration date, and carries it between components as a Parcelable. A null JSON object leaves
 * every field null; a JSONException while reading is rethrown as RequestException.
 */
package com.brirobex.photopicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class MyImages extends BaseManager implements Parcelable
{
	private String id;
	private String imgurlbig;
	private String imgurl;
	private String regdate;



	public MyImages(JSONObject json) throws RequestException
	{
		if(json!=null){
			try
			{
				id=get(json,"id");
				imgurlbig=get(json,"imgurlbig");
				imgurl=get(json,"imgurl");
				regdate=get(json,"regdate");
				log_i(toString());
			}
			catch (JSONException e)
			{
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString()
	{
		return "MyImages [id=" + id + ", imgurlbig=" + imgurlbig + ", imgurl=" + imgurl ;
	}


	public String getImgUrlBig()
	{
		return imgurlbig;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(imgurlbig);
		dest.writeString(imgurl);
		dest.writeString(regdate);

	}
	/**
	 * Reads the four strings in the same order writeToParcel writes them; changing either order
	 * without the other swaps fields.
	 */
	private MyImages(Parcel source)
	{
		this.id = source.readString(); // 0
		this.imgurlbig = source.readString(); // 1
		this.imgurl = source.readString(); // 2
		this.regdate = source.readString(); // 3
	}
	/**
	 * Rebuilds instances from a Parcel through the private constructor.
	 */
	public final static Creator<MyImages> CREATOR = new Creator<MyImages>()
	{
		@Override
		public MyImages createFromParcel(Parcel source)
		{
			return new MyImages(source);
		}

		@Override
		public MyImages[] newArray(int size)
		{
			return new MyImages[size];
		}
	};


}
