/*
 * Holds one workgroup notice, built from a server JSON object, from locally known values, or from
 * a Parcel. The JSON path reads each field through the inherited get/getInt helpers. It then
 * derives sort_time from the filing, handling and creation times, tags category "9" and collects
 * the attached images as UpImages. The inherited fields id, category, sort_time, is_filed and
 * local_create_time come from Work_Common. They travel through the Parcel together with this
 * class's own fields, in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

public class GongGao extends Work_Common implements Parcelable {

	private String workgroup_id;// 工作组ID
	private String create_uid;// 创建人UID
	private String read_num;// 已读数量
	private String title;// 标题
	private String content;// 内容
	private String create_nickname;// 创建人昵称
	private String create_time;// 创建时间
	private String is_read;// 是否已读
	/**
	 * Starts as an empty list, so getimages_list returns a list even when the JSON has no images.
	 * setimages_list and the Parcel constructor replace it.
	 */
	private ArrayList<UpImages> images_list = new ArrayList<>();
	private String sendstatus;
	private String is_image;
	/**
	 * Public, unlike its neighbours. The JSON constructor turns a missing or "0"-prefixed value
	 * into the empty string before using it for sort_time.
	 */
	public String deal_time;
	private String filed_time;
	private String ma_id; 

	/**
	 * Stores the create_time argument as create_time and sortTime as sort_time.
	 */
	public GongGao(int id, String workgroup_id, String create_uid, String read_num, String create_time, String title, String content,
			String create_nickname, String sortTime) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.read_num = read_num;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
		this.sort_time = sortTime;
	}
	
	/**
	 * Used for notices created on this device. Both create_time and sort_time take the sort_time
	 * argument, and read_num starts at "1". deal_time, filed_time, is_image and ma_id stay null,
	 * and category is not set here.
	 */
	public GongGao(int id, String workgroup_id, String create_uid, String title, String content, String create_nickname, String sort_time, String is_read, String sendstatus, long local_create_time) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = sort_time;
		this.sort_time = sort_time;
		this.read_num = "1";
		this.is_read = is_read;
		this.sendstatus = sendstatus;
		this.local_create_time = local_create_time;
	}
	
	/**
	 * Unlike the other constructors, this one sets neither sort_time nor category, so both keep
	 * whatever Work_Common gives them. images_list stays the empty list.
	 */
	public GongGao(int id, String workgroup_id, String create_uid, String title, String content, String create_nickname, String create_time, String is_read,
			String read_num, String deal_time, int is_filed, String filed_time, String is_image, String sendstatus, long local_create_time, String ma_id) {
		this.id = id;
		this.workgroup_id = workgroup_id;
		this.create_uid = create_uid;
		this.title = title;
		this.content = content;
		this.create_nickname = create_nickname;
		this.create_time = create_time;
		this.read_num = read_num;
		this.deal_time = deal_time;
		this.is_filed = is_filed;
		this.filed_time = filed_time;
		this.is_image = is_image;
		this.is_read = is_read;
		this.sendstatus = sendstatus;
		this.local_create_time = local_create_time;
		this.ma_id = ma_id;
	}

	/**
	 * When json is null, nothing but the empty images_list is set. Any JSONException, including
	 * one from getJSONArray when images_list is not an array, is rethrown as RequestException.
	 */
	public GongGao(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				this.id = getInt(json, "id");
				this.workgroup_id = get(json, "workgroup_id");
				this.create_uid = get(json, "create_uid");
				this.read_num = get(json, "read_num");
				this.title = get(json, "title");
				this.content = get(json, "content");
				this.create_nickname = get(json, "create_nickname");
				this.create_time = get(json, "create_time");
				this.is_image = get(json, "is_image");
				this.is_read = get(json, "is_read");
				this.deal_time = get(json, "deal_time");
				this.filed_time = get(json, "filed_time");
				this.is_filed = getInt(json, "is_filed");
				this.ma_id =  get(json, "ma_id");
				// Clears a handling time that is null, empty or starts with "0", for example "0",
				// so the sort_time choice below falls back to create_time.
				if (deal_time == null || deal_time.length() == 0 || deal_time.startsWith("0")) {
					deal_time = "";
				}
				// Example: is_filed 1 gives filed_time, even when deal_time is set. With is_filed
				// 0 and deal_time "0", which was cleared above, the inherited isNull check sends
				// sort_time to create_time.
				if (is_filed == 1) {
					this.sort_time = filed_time;
				} else {
					this.sort_time = !isNull(deal_time) ? deal_time : create_time;
				}
				this.category = "9";
				// Requires the key to be present and non-null, and its string form to be
				// non-empty, before reading it as an array. An empty string value therefore yields
				// no images rather than a parse error.
				if (!json.isNull("images_list") && get(json, "images_list").length() > 0) {
					JSONArray ar = json.getJSONArray("images_list");
					if (ar != null) {
						for (int i = 0; i < ar.length(); i++) {
							// Each element is cast to JSONObject and parsed by UpImages, and the
							// images are appended in array order.
							JSONObject obj = (JSONObject) ar.get(i);
							UpImages up = new UpImages(obj);
							images_list.add(up);
						}
					}
				}
				log_i(toString());
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Shows only the id and the workgroup id, which keeps the log line written by the JSON
		// constructor short.
		return "GongGao [id=" + id + ", workgroup_id=" + workgroup_id + "]";
	}

	public int getid() {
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

	public void setread_num(String read_num) {
		this.read_num = read_num;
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

	public String getis_image() {
		return is_image;
	}

	public String getis_read() {
		return is_read;
	}

	public void setis_read(String is_read) {
		this.is_read = is_read;
	}

	public ArrayList<UpImages> getimages_list() {
		return images_list;
	}

	public void setimages_list(ArrayList<UpImages> images_list) {
		this.images_list = images_list;
	}

	public long getLocal_create_time() {
		return local_create_time;
	}

	public void setLocal_create_time(long local_create_time) {
		this.local_create_time = local_create_time;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public String getFiled_time() {
		return filed_time;
	}
	
	public void setFiled_time(String filed_time) {
		this.filed_time = filed_time;
	}

	public String getMa_id() {
		return ma_id;
	}
	
	/**
	 * Rebuilds instances through the protected Parcel constructor, which is how Android's
	 * Parcelable machinery recreates a GongGao passed between components.
	 */
	public static final Creator<GongGao> CREATOR = new Creator<GongGao>() {

		@Override
		public GongGao createFromParcel(Parcel source) {
			return new GongGao(source);
		}

		@Override
		public GongGao[] newArray(int size) {
			return new GongGao[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads back in the order writeToParcel writes, the inherited id, category, sort_time,
	 * is_filed and local_create_time last.
	 */
	protected GongGao(Parcel in) {
		this.workgroup_id = in.readString();
		this.create_uid = in.readString();
		this.read_num = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.create_nickname = in.readString();
		this.create_time = in.readString();
		this.is_image = in.readString();
		this.is_read = in.readString();
		this.deal_time = in.readString();
		this.filed_time = in.readString();
		this.images_list = in.createTypedArrayList(UpImages.CREATOR);
		this.sendstatus = in.readString();
		this.ma_id = in.readString();
		this.id = in.readInt();
		this.category = in.readString();
		this.sort_time = in.readString();
		this.is_filed = in.readInt();
		this.local_create_time = in.readLong();
	}

	/**
	 * The order here must match the Parcel constructor exactly. A field added or moved on one side
	 * only shifts every later read. writeTypedList pairs with
	 * createTypedArrayList(UpImages.CREATOR) on the reading side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.workgroup_id);
		dest.writeString(this.create_uid);
		dest.writeString(this.read_num);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.create_nickname);
		dest.writeString(this.create_time);
		dest.writeString(this.is_image);
		dest.writeString(this.is_read);
		dest.writeString(this.deal_time);
		dest.writeString(this.filed_time);
		dest.writeTypedList(this.images_list);
		dest.writeString(this.sendstatus);
		dest.writeString(this.ma_id);
		dest.writeInt(this.id);
		dest.writeString(this.category);
		dest.writeString(this.sort_time);
		dest.writeInt(this.is_filed);
		dest.writeLong(this.local_create_time);
	}

}
