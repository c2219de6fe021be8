/*
 * Holds two permission values for a group, filled from a JSON object, through the setters, or
 * rebuilt from an Android Parcel. writeToParcel and the private Parcel constructor share one field
 * order: set_admin_auth_id first, then remove_member_auth_id. If either side changes that order
 * alone, the two values swap when the object is rebuilt.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 群权限信息实体类
 * 
 */
public class GroupAuth extends BaseManager implements Parcelable {
	private String set_admin_auth_id;// 设置管理员权限
	private String remove_member_auth_id;// 是否可以踢人



	/**
	 * 给这个类得类进行json解析
	 * 
	 * @param json
	 * @throws RequestException
	 */
	public GroupAuth(JSONObject json) throws RequestException {
		// A null json is not an error: both fields stay null.
		if (json != null) {
			try {
				this.set_admin_auth_id = get(json, "set_admin_auth_id");
				this.remove_member_auth_id = get(json, "remove_member_auth_id");
			} catch (JSONException e) {
				// The JSON parse failure is wrapped so that callers handle only RequestException.
				throw new RequestException(e);
			}


		}
	}

	/**
	 * Leaves both fields null until the setters fill them.
	 */
	public GroupAuth() {
	}

	public String getset_admin_auth_id() {
		return set_admin_auth_id;
	}

	public String getremove_member_auth_id() {
		return remove_member_auth_id;
	}
	public void setSet_admin_auth_id(String set_admin_auth_id) {
		this.set_admin_auth_id = set_admin_auth_id;
	}

	public void setRemove_member_auth_id(String remove_member_auth_id) {
		this.remove_member_auth_id = remove_member_auth_id;
	}

	@Override
	public int describeContents() {
		// Only strings are written and no file descriptors, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.set_admin_auth_id);//权限
		dest.writeString(this.remove_member_auth_id);//权限
	}
	/**
	 * Android looks up this static CREATOR field to rebuild instances; newArray only allocates,
	 * with every slot null.
	 */
	public static final Creator<GroupAuth> CREATOR = new Creator<GroupAuth>() {
		public GroupAuth createFromParcel(Parcel source) {
			return new GroupAuth(source);
		}

		public GroupAuth[] newArray(int size) {
			return new GroupAuth[size];
		}
	};
	/**
	 * Must read in exactly the order that writeToParcel wrote.
	 */
	private GroupAuth(Parcel in) {
		set_admin_auth_id = in.readString();
		remove_member_auth_id= in.readString();
	}
}
