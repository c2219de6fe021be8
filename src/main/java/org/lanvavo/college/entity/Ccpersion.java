/*
 * Holds one person's id, usercode, avatar URLs, nickname and is_activated flag, built from
 * explicit values, from server JSON, or from an Android Parcel. The JSON path may replace the
 * nickname with a masked mobile number. writeToParcel and the Parcel constructor must keep the
 * same field order so instances survive being passed between components.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Ccpersion extends BaseManager implements Parcelable{
	private String id;
	private String usercode;
	private String avatar;
	private String avatar_large;
	private String nickname;
	private int is_activated;

	/**
	 * Leaves is_activated at its default of 0.
	 */
	public Ccpersion(String id, String usercode, String avatar, String avatar_large, String nickname) {
		super();
		this.id = id;
		this.usercode = usercode;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.nickname = nickname;
	}
	
	/**
	 * The id field is read from the "uid" key, not "id"; a null json leaves all fields unset.
	 */
	public Ccpersion(JSONObject json) throws RequestException {
		if(json!=null){
			try {
				id = get(json, "uid");
				usercode = get(json, "usercode");
				avatar = get(json, "avatar");
				avatar_large = get(json, "avatar_large");
				nickname = get(json, "nickname");
				is_activated = getInt(json, "is_activated");
				// 取电话号码 3+****+4
				if(is_activated == 100){
					nickname = get(json, "mobile");
					if(nickname != null && nickname.length() == 11){
						nickname = nickname.subSequence(0, 3) + "****" + nickname.substring(7);
					}
				}
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes: five strings, then the int.
	 */
	protected Ccpersion(Parcel in) {
		id = in.readString();
		usercode = in.readString();
		avatar = in.readString();
		avatar_large = in.readString();
		nickname = in.readString();
		is_activated = in.readInt();
	}

	public static final Creator<Ccpersion> CREATOR = new Creator<Ccpersion>() {
		@Override
		public Ccpersion createFromParcel(Parcel in) {
			return new Ccpersion(in);
		}

		@Override
		public Ccpersion[] newArray(int size) {
			return new Ccpersion[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(usercode);
		dest.writeString(avatar);
		dest.writeString(avatar_large);
		dest.writeString(nickname);
		dest.writeInt(is_activated);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
	public String getusercode() {
		return usercode;
	}
	public int getis_activated(){
		return is_activated;
	}
}
