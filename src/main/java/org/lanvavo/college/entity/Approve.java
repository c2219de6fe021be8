/*
 * Models an approval work item and travels between components as a Parcelable. It fills the id,
 * is_filed, sort_time, category and local_create_time fields it inherits through Work_Common.
 * Instances come from a server JSON object, from a WorkList entry, or from explicit values, and
 * every constructor sets category to "6". The JSON and WorkList paths take sort_time from
 * filed_time when is_filed is 1 and from create_time otherwise, while the explicit-value
 * constructor uses deal_time. writeToParcel and the Parcel constructor must move the same fields
 * in the same order.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

public class Approve extends Work_Common implements Parcelable{
	
	private String post_uid;
	private String is_image;
	private String approve_status;
	private String title;
	private String content;
	private String post_nickname;
	private String create_time;
	public String deal_time;	// 操作时间
	
	
	
	private int is_delete;
	private int status;
	public int is_read;	// 该条工作是否被读取
	private String do_uid;
	private String do_nickname;
	private int do_user_num;
	private String filed_time;
	
	/**
	 * The JSON path replaces a null value with "0", and the WorkList path stores multi_task_id as
	 * text.
	 */
	private String copy_from_uid;
	private String copy_nickname;
	private String workgroup_name;
	private String add_workmate_uids;
	private String approve_phone_usernames;
	private String copy_phone_usernames;	
	private String ma_id;
	
	

	/**
	 * A null object leaves every field at its default, including category and sort_time. Any
	 * JSONException is rethrown as RequestException.
	 */
	public Approve(JSONObject json) throws RequestException {
		try{
			if (json != null) {
				id = getInt(json, "id");
				post_uid = get(json, "post_uid");
				is_image = get(json, "is_image");
				approve_status = get(json, "approve_status");
				title = get(json, "title");
				content = get(json, "content");
				post_nickname = get(json, "post_nickname");
				create_time = get(json, "create_time");
				
				deal_time = get(json, "deal_time");
				
				is_delete = getInt(json, "is_delete");
				status = getInt(json, "status");
				is_read = getInt(json, "is_read");
				do_uid = get(json, "do_uid");
				do_nickname = get(json, "do_nickname");
				do_user_num = getInt(json, "do_user_num");
				is_filed = getInt(json, "is_filed");
				filed_time = get(json, "filed_time");
				
				copy_from_uid = get(json, "copy_from_uid");
				if(copy_from_uid==null)copy_from_uid="0";
				copy_nickname = get(json, "copy_nickname");
				workgroup_name = get(json, "workgroup_name");
				add_workmate_uids = get(json, "add_workmate_uids");
				approve_phone_usernames = get(json, "approve_phone_usernames");
				copy_phone_usernames = get(json, "copy_phone_usernames");
				ma_id = get(json, "ma_id");
				// A missing, empty or zero-leading deal_time falls back to create_time, so a value
				// of "0" becomes the creation time.
				if(deal_time==null || deal_time.length()==0 || deal_time.startsWith("0"))
					deal_time=create_time;
				
				// For example, is_filed 1 sorts by filed_time, while 0 or any other value sorts by
				// create_time.
				if(is_filed==1){ //排序是按归档 时间排序
					sort_time=filed_time;
				}else{
					sort_time=create_time;
				}	
				
				category="6";
			}
			}catch (JSONException e) {
				throw new RequestException(e);
			}
	}
	
	/**
	 * Converts a WorkList entry: task_status becomes approve_status, period_summary_name becomes
	 * the title, multi_task_id becomes the copy_from_uid text and ccname becomes copy_nickname.
	 * deal_time reuses create_time, and is_image, workgroup_name, the phone and workmate strings
	 * and ma_id stay null.
	 */
	public Approve(WorkList w){
		id = w.id;
		post_uid = w.post_uid;
		approve_status =w.task_status;
		title =w.period_summary_name;
		content = w.content;
		post_nickname =w.post_nickname;
		create_time =w.create_time;
		deal_time = w.create_time;
		
		is_delete = 0;
		status = 0;
		
		copy_from_uid = String.valueOf( w.multi_task_id);
		copy_nickname = w.ccname;		
		do_uid =w.do_uid;
		do_nickname = w.do_nickname;
		do_user_num = w.multi_do_user_num;
	    is_filed = 0;
	    filed_time = "0";
	    
	    // With is_filed set to 0 just above, this always picks create_time.
	    if(is_filed==1){ //排序是按归档 时间排序
			sort_time=filed_time;
		}else{
			sort_time=create_time;
		}	
		// local_create_time is set only on this path, and writeToParcel does not write it.
		local_create_time =w.local_create_time;
		category="6";
		}
	
	/**
	 * Builds from explicit values. is_image is fixed at "0", is_read stays 0, and workgroup_name,
	 * add_workmate_uids and both phone strings stay null.
	 */
	public Approve( int id2,
			String post_uid2,
			String approve_status2,
			String title2,
			String post_nickname2,
			String create_time2,
			String deal_time2,
			int is_delete2,
			int status2,
			String do_uid2,
			String do_nickname2,
			int do_user_num2,
			String content2,
			int is_filed2,
			String filed_time2,
			
			String copy_from_uid2,
			String copy_nickname2,
			String ma_id2){		

		id = id2;
		post_uid = post_uid2;
		is_image= "0";
		approve_status = approve_status2;
		title = title2;
		content = "";
		post_nickname = post_nickname2;
		create_time = create_time2;
		
		deal_time=deal_time2;
		
		is_delete = is_delete2;
		status = status2;
		
		do_uid = do_uid2;
		do_nickname = do_nickname2;
		do_user_num = do_user_num2;
		// sort_time follows deal_time here regardless of is_filed2, unlike the other two
		// constructors.
		sort_time= deal_time;

		content = content2;
		is_filed = is_filed2;
		filed_time = filed_time2;
		
		copy_from_uid = copy_from_uid2;
		copy_nickname = copy_nickname2;
		ma_id=ma_id2;
		
		category="6";
		}
	
	public int getId() {
		return id;
	}
	
	public String getpost_uid() {
		return post_uid;
	}
	
	public String getis_image() {
		return is_image;
	}
	
	public String getapprove_status() {
		return approve_status;
	}	
	public void setapprove_status(String t){
		approve_status=t;
	}
	
	public String gettitle() {
		return title;
	}
	
	public void setContent(String content){
		this.content=content;
	}
	public String getcontent() {
		return content;
	}
	
	public String getpost_nickname() {
		return post_nickname;
	}
	
	public String getcreate_time() {
		return create_time;
	}
	
	public String getdeal_time() {
		return deal_time;
	}
	
	public int getis_delete() {
		return is_delete;
	}
	
	public int getstatus() {
		return status;
	}
	
	public String getdo_uid() {
		return do_uid;
	}
	
	public String getdo_nickname() {
		return do_nickname;
	}
	
	public int getdo_user_num() {
		return do_user_num;
	}
	
    public int getis_filed() {
		return is_filed;
	}


	public String getfiled_time() {
		return filed_time;
	}
	public void setfiled_time(String str) {
		filed_time=str;
	}


	public String getCopy_from_uid() {
		return copy_from_uid;
	}


	public void setCopy_from_uid(String copy_from_uid) {
		this.copy_from_uid = copy_from_uid;
	}


	public String getCopy_nickname() {
		return copy_nickname;
	}


	public void setCopy_nickname(String copy_nickname) {
		this.copy_nickname = copy_nickname;
	}


	public String getWorkgroup_name() {
		return workgroup_name;
	}


	public void setWorkgroup_name(String workgroup_name) {
		this.workgroup_name = workgroup_name;
	}


	public String getApprove_phone_usernames() {
		return approve_phone_usernames;
	}


	public String getCopy_phone_usernames() {
		return copy_phone_usernames;
	}


	public String getAdd_workmate_uids() {
		return add_workmate_uids;
	}
	

    public String getMa_id() {
        return ma_id;
    }
    
    
    // Parcelable
    public static final Creator<Approve> CREATOR
    = new Creator<Approve>() {
   @Override
   public Approve createFromParcel(Parcel source) {
       return new Approve(source);
   }

   @Override
   public Approve[] newArray(int size) {
       return new Approve[size];
   }
};

	@Override
	public int describeContents() {
		// A value of 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes strings and ints in a fixed sequence that Approve(Parcel) reads back slot by
		// slot. Inserting, removing or reordering a write here without the same change there
		// shifts every later value into the wrong field.
		dest.writeString(post_uid);
		dest.writeString(is_image);
		dest.writeString(approve_status);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(post_nickname);
		dest.writeString(create_time);

		dest.writeInt(is_delete);
		dest.writeInt(status);
		dest.writeInt(is_read);
		dest.writeString(do_uid);
		dest.writeString(do_nickname);
		dest.writeInt(do_user_num);
		
		dest.writeString(deal_time);
		dest.writeString(filed_time);
		
		
		dest.writeString(copy_from_uid);
		dest.writeString(copy_nickname);
		dest.writeString(workgroup_name);
		dest.writeString(add_workmate_uids);
		dest.writeString(approve_phone_usernames);
		dest.writeString(copy_phone_usernames);
		dest.writeString(ma_id);
		dest.writeInt(id);
		dest.writeInt(is_filed);
		// sort_time and category are written too, so a restored item sorts and groups like the
		// original without rerunning the constructor logic.
		dest.writeString(sort_time);
		dest.writeString(category);
		
	}
	
	   /**
	    * Reads in exactly the order writeToParcel wrote, for example deal_time and filed_time
	    * directly after do_user_num. Fields that are not written, such as local_create_time, are
	    * not restored.
	    */
	   protected  Approve(Parcel source) {		
			post_uid=source.readString();
			is_image=source.readString();
			approve_status=source.readString();
			title=source.readString();
			content=source.readString();
			post_nickname=source.readString();
			create_time=source.readString();
			is_delete=source.readInt();
			status=source.readInt();
			is_read=source.readInt();
			do_uid=source.readString();
			do_nickname=source.readString();
			do_user_num=source.readInt();
			deal_time=source.readString();	
			filed_time=source.readString();
			copy_from_uid=source.readString();
			copy_nickname=source.readString();

			workgroup_name=source.readString();
			add_workmate_uids=source.readString();
			approve_phone_usernames=source.readString();
			copy_phone_usernames=source.readString();
			ma_id=source.readString();
			id=source.readInt();
			is_filed=source.readInt();
			sort_time=source.readString();
			category=source.readString();
	   }


	
}
