/*
 * Holds the detail view of one workgroup notice. It carries the notice text, the attached images
 * as UpImages and the list of readers as Uid entries. Instances come from a server JSON object,
 * from a GongGao summary, from a few plain values, or from a Parcel. The Parcel constructor and
 * writeToParcel share one fixed field order.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class GongGaoInfo extends BaseManager implements Parcelable {
	private String id;				// 公告ID
	private String workgroup_id;	// 工作组ID
	private String create_uid;		// 创建人UID
	private String read_num;		// 已读数量
	private String title;			// 标题
	private String content;			// 内容
	private String create_nickname;	// 创建人昵称
	private String create_time;		// 创建时间
	private String is_image;		// 是否含图片
	private String is_read;			// 是否已读
	private String ma_id;
	/**
	 * Both lists start empty, so the getters return a list even when the source carries no images
	 * or readers.
	 */
	private ArrayList<UpImages> images_list = new ArrayList<>();			// 上传图片
	private ArrayList<Uid> read_uid_list = new ArrayList<>(); // 公告已读数组

	/**
	 * Leaves is_image, is_read and ma_id null and both lists empty. The sortTime argument is not
	 * stored.
	 */
	public GongGaoInfo(String id, String workgroup_id, String create_uid, String read_num, String create_time, String title, String content,
			String create_nickname, String sortTime) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.read_num = read_num;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
	}
	
	/**
	 * When json is null, only the two empty lists are set. A JSONException, including one from
	 * getJSONArray when a list key holds a non-array value, is rethrown as RequestException.
	 */
	public GongGaoInfo(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = get(json, "id");
				this.workgroup_id = get(json, "workgroup_id");
				this.create_uid = get(json, "create_uid");
				this.read_num = get(json, "read_num");
				this.title = get(json, "title");
				this.content = get(json, "content");
				this.create_nickname = get(json, "create_nickname");
				this.create_time = get(json, "create_time");
				this.is_image = get(json, "is_image");
				this.is_read = get(json, "is_read");
				this.ma_id =  get(json, "ma_id");
				// Requires the key to be present and non-null, and its string form to be
				// non-empty, before reading it as an array. Each element is cast to JSONObject and
				// parsed by UpImages in array order.
				if (!json.isNull("images_list") && get(json, "images_list").length() > 0) {
					JSONArray ar = json.getJSONArray("images_list");
					if (ar != null) {
						for (int i = 0; i < ar.length(); i++) {
							JSONObject obj = (JSONObject) ar.get(i);
							UpImages up = new UpImages(obj);
							images_list.add(up);
						}
					}
				}
				// Same guard and loop as the images, here building one Uid per reader entry.
				if (!json.isNull("read_uid_list") && get(json, "read_uid_list").length() > 0) {
					JSONArray ar = json.getJSONArray("read_uid_list");
					if (ar != null) {
						for (int i = 0; i < ar.length(); i++) {
							JSONObject obj = (JSONObject) ar.get(i);
							Uid up = new Uid(obj);
							read_uid_list.add(up);
						}
					}
				}
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}
	
	/**
	 * Copies a summary into the detail type. is_image, is_read and ma_id stay null, and
	 * read_uid_list stays empty.
	 */
	public GongGaoInfo(GongGao info ) {
		// The int id becomes its decimal string, for example 42 gives "42".
		id = String.valueOf(info.getid());
		workgroup_id = info.getworkgroup_id();
		create_uid = info.getcreate_uid();
		read_num = info.getread_num();
		title = info.gettitle();
		content = info.getcontent();
		create_nickname = info.getcreate_nickname();
		create_time = info.getcreate_time();
		// Assigns the same ArrayList object the summary returns, so adding or removing images
		// through either object shows in both.
		images_list = info.getimages_list();
	}

	@Override
	public String toString() {
		return "GongGaoInfo [id=" + id + ", workgroup_id=" + workgroup_id + "]";
	}
	
	public String getid() {
		return id;
	}

	public String getworkgroup_id() {
		return workgroup_id;
	}

	public String getcreate_uid() {
		return create_uid;
	}

	public String getread_num() {
		return read_num;
	}

	public String gettitle() {
		return title;
	}

	public String getcontent() {
		return content;
	}

	public String getcreate_nickname() {
		return create_nickname;
	}

	public String getcreate_time() {
		return create_time;
	}

	public ArrayList<Uid> getread_uid_list() {
		return read_uid_list;
	}

	public void setread_uid_list(ArrayList<Uid> read_uid_list) {
		this.read_uid_list = read_uid_list;
	}

	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public void setimages_list(ArrayList<UpImages> images_list) {
		this.images_list = images_list;
	}

	public String getMa_id() {
		return ma_id;
	}

	public void setMa_id(String ma_id) {
		this.ma_id = ma_id;
	}

	public static final Creator<GongGaoInfo> CREATOR = new Creator<GongGaoInfo>() {

		@Override
		public GongGaoInfo createFromParcel(Parcel source) {
			return new GongGaoInfo(source);
		}

		@Override
		public GongGaoInfo[] newArray(int size) {
			return new GongGaoInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in the same order writeToParcel writes. read_uid_list is filled by readList with Uid's
	 * class loader, matching the untyped writeList on the writing side.
	 */
	protected GongGaoInfo(Parcel in) {
		this.id = in.readString();
		this.workgroup_id = in.readString();
		this.create_uid = in.readString();
		this.read_num = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.create_nickname = in.readString();
		this.create_time = in.readString();
		this.is_image = in.readString();
		this.is_read = in.readString();
		this.images_list = in.createTypedArrayList(UpImages.CREATOR);
		this.read_uid_list = new ArrayList<>();
		in.readList(this.read_uid_list, Uid.class.getClassLoader());
		this.ma_id = in.readString();
	}

	/**
	 * The field order here must match the Parcel constructor. Images go through writeTypedList and
	 * readers through writeList, and each pairs with its own reading call.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.workgroup_id);
		dest.writeString(this.create_uid);
		dest.writeString(this.read_num);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.create_nickname);
		dest.writeString(this.create_time);
		dest.writeString(this.is_image);
		dest.writeString(this.is_read);
		dest.writeTypedList(this.images_list);
		dest.writeList(this.read_uid_list);
		dest.writeString(this.ma_id);
	}
	
}
