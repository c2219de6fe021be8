/*
 * Parses the signed-in user's twenty string fields from JSON, logs the id and nickname, and
 * round-trips every field through a Parcel so screens can pass the user along. Setters exist only
 * for nickname, avatar, avatarbig, mobile, email, userjob, company and token. Every other field
 * keeps what the server or the parcel supplied, and isNewUser turns the is_novice string into a
 * yes/no flag.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * The signed-in user, as the sign-in, register and user-info calls answer it; each JSON key is the
 * field's own name. It travels in intents as a Parcelable.
 */
public class User extends BaseManager implements Parcelable {

	private String id;
	private String username;
	private String nickname;
	/**
	 * avatar and avatarbig have separate setters, so updating one leaves the other as it was.
	 */
	private String avatar;
	private String avatarbig;
	private String mobile;
	private String email;
	private String usercode;
	private String userjob;
	private String company;
	private String sign;
	private String teamid;
	private String teamname;
	private String token;
	private String user_secret;
	private String rand_password;
	private String rc_token;
	private String device_sn;
	private String workmate_time;
	private String is_novice;

	/**
	 * A null object yields a user with every field null; otherwise any JSONException from get
	 * stops construction as a RequestException, and no partly filled user is returned.
	 */
	public User(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				id = get(json, "id");
				username = get(json, "username");
				nickname = get(json, "nickname");
				avatar = get(json, "avatar");
				avatarbig = get(json, "avatarbig");
				mobile = get(json, "mobile");
				email = get(json, "email");
				usercode = get(json, "usercode");
				userjob = get(json, "userjob");
				company = get(json, "company");
				sign = get(json, "sign");
				teamid = get(json, "teamid");
				teamname = get(json, "teamname");
				token = get(json, "token");
				user_secret = get(json, "user_secret");
				rand_password = get(json, "rand_password");
				rc_token = get(json, "rc_token");
				device_sn = get(json, "device_sn");
				workmate_time = get(json, "workmate_time");
				is_novice = get(json, "is_novice");
				// Only id and nickname go to the log; token, user_secret and rc_token are not
				// logged.
				log_i("User [id=" + id + ", nickname=" + nickname + "]");
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	/**
	 * Reads in exactly the order writeToParcel writes. A new field must be added at the same
	 * position in both methods, or every later string shifts into the wrong field.
	 */
	protected User(Parcel in) {
		id = in.readString();
		username = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		avatarbig = in.readString();
		mobile = in.readString();
		email = in.readString();
		usercode = in.readString();
		userjob = in.readString();
		company = in.readString();
		sign = in.readString();
		teamid = in.readString();
		teamname = in.readString();
		token = in.readString();
		user_secret = in.readString();
		rand_password = in.readString();
		rc_token = in.readString();
		device_sn = in.readString();
		workmate_time = in.readString();
		is_novice = in.readString();
	}

	/**
	 * All twenty strings are written, token and rc_token included, so a user passed through a
	 * Parcel keeps its session values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(avatarbig);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(usercode);
		dest.writeString(userjob);
		dest.writeString(company);
		dest.writeString(sign);
		dest.writeString(teamid);
		dest.writeString(teamname);
		dest.writeString(token);
		dest.writeString(user_secret);
		dest.writeString(rand_password);
		dest.writeString(rc_token);
		dest.writeString(device_sn);
		dest.writeString(workmate_time);
		dest.writeString(is_novice);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	/** A novice is a user the server marks with is_novice "1"; the guides show only to them. */
	public boolean isNewUser() {
		// Putting the constant first makes a null is_novice give false: "1" means new, while "0"
		// or null means not new.
		return "1".equals(is_novice);
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public void setAvatarbig(String avatarbig) {
		this.avatarbig = avatarbig;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getusercode() {
		return usercode;
	}

	public String getUserjob() {
		return userjob;
	}

	public void setUserjob(String userjob) {
		this.userjob = userjob;
	}

	public String getcompany() {
		return company;
	}

	public void setcompany(String company) {
		this.company = company;
	}

	public String getSign() {
		return sign;
	}

	public String getTeamid() {
		return teamid;
	}

	public String getTeamname() {
		return teamname;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Among the session values, only the token can be replaced after construction.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getUser_secret() {
		return user_secret;
	}

	public String getRand_password() {
		return rand_password;
	}

	public String getRc_token() {
		return rc_token;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public String getworkmate_time() {
		return workmate_time;
	}

	public String getIs_novice() {
		return is_novice;
	}
}
