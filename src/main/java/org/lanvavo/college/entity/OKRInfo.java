/*
 * Models an OKR as shown in a work list; id, is_filed, sort_time and local_create_time are not
 * declared here and come from Work_Common. It can be built from a server JSON object, from every
 * stored value at once, or from a NewWorkParam and a User for a new OKR. It implements Parcelable
 * so Android can pass it inside a Parcel. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order, because Parcel data carries no field names.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

public class OKRInfo extends Work_Common implements Parcelable{ 
		private String sender_avatar;
		private String workgroup_id;
		private String post_uid;
		/**
		 * Kept as an int here, whereas OKRDetail holds the same value as text.
		 */
		private int okr_status;
		private String objective;
		private String start_date;
		private String end_date;
		private String post_nickname;
		private String create_time;
		private String filed_time;
		/**
		 * Set to "sending" by the NewWorkParam constructor; the JSON constructor never sets it, so
		 * it stays null for server data.
		 */
		private String sendstatus;
		private String key_result;
		
		
		 
		//---------------------------- 构造函数 ----------------------------
	    public OKRInfo() {
	    }
	    
	    /**
	     * The numeric keys id, okr_status and is_filed go through getInt and the rest through get;
	     * a null object leaves every field at its default, and sendstatus and sender_avatar are
	     * never read here.
	     */
	    public OKRInfo(JSONObject json) throws RequestException {
	        if (json != null) {
	            try {
	            	setId(getInt(json, "id")); 
	            	setWorkgroup_id(get(json, "workgroup_id"));
	            	setPost_uid(get(json,"post_uid"));
	            	setOkr_status(getInt(json,"okr_status"));
	            	setObjective(get(json,"objective"));
	            	setStart_date(get(json,"start_date"));
	            	setEnd_date(get(json,"end_date"));
	            	setPost_nickname(get(json,"post_nickname"));
	            	setCreate_time(get(json,"create_time"));
	            	setIs_filed(getInt(json,"is_filed"));
	            	setFiled_time(get(json,"filed_time"));
	            	setKey_result(get(json,"key_result"));
	            	
	            	// sort_time mirrors create_time for server data, the same rule the
	            	// NewWorkParam constructor follows; it must run after setCreate_time or it
	            	// would copy null.
	            	this.sort_time=this.create_time;
	            } catch (JSONException e) {
	                throw new RequestException(e);
	            }
	        }
	    }
	    
	    /**
	     * Takes one argument per parcelled field, in the same order writeToParcel uses;
	     * sender_avatar is not among them.
	     */
	    public OKRInfo(int id,String workgroup_id, String post_uid,int okr_status, String objective, String start_date,
				String end_date, String post_nickname, String create_time,int is_filed,
				String filed_time, String sort_time, long local_create_time,String sendstatus,String key_result) { 
	     this.id = id;
	     this.workgroup_id = workgroup_id;
	     this.post_uid = post_uid;
	     this.okr_status = okr_status;
	     this.objective = objective;
	     this.start_date = start_date;
	     this.end_date = end_date;
	     this.post_nickname = post_nickname;
	     this.create_time = create_time;
	     this.is_filed = is_filed;
	     this.filed_time = filed_time;
	     this.sort_time = sort_time;
	     this.local_create_time = local_create_time;
	     this.sendstatus=sendstatus;
	     this.key_result=key_result;
	    } 
	    
	    
	    /**
	     * Builds a new OKR from a NewWorkParam and the current User, with id -1 and sendstatus
	     * "sending" so it is set apart from OKRs read from JSON.
	     */
	    public OKRInfo(NewWorkParam npm,User user,String createTime,long localCreateTime){
	    	
	    	id=-1;
	   	 	workgroup_id=npm.getWorkgroup_id();
	   	    post_uid=user.getId();
	   	    okr_status=0;
	   	    // The param's content becomes key_result and its title becomes the objective, while
	   	    // start_date and end_date come from its start and end times.
	   	    key_result=npm.getContent();
	   	    objective=npm.getTitle();          
	   	    start_date=npm.getStart_time();
	   	    end_date=npm.getEnd_time();
	   	    post_nickname=user.getNickname();
	   	    create_time=createTime;
	   	    is_filed=0;
	   	    // Not filed, so is_filed is 0 and filed_time holds a zero datetime string rather than
	   	    // null.
	   	    filed_time="0000-00-00 00:00:00";
	   	    // Gets the same createTime as create_time, matching the JSON constructor's rule.
	   	    sort_time=createTime;
	   	    local_create_time=localCreateTime;
	   	    sendstatus="sending";
	    }
	    
	    //---------------------------- get/set代码 ----------------------------
		public int getId() {
			return id;
		}
		 
		public void setId(int id) {
			this.id = id;
		}
		
		public String getWorkgroup_id() {
			return workgroup_id;
		}
		public void setWorkgroup_id(String workgroup_id) {
			this.workgroup_id = workgroup_id;
		}
		public String getPost_uid() {
			return post_uid;
		}
		public void setPost_uid(String post_uid) {
			this.post_uid = post_uid;
		}
		public int getOkr_status() {
			return okr_status;
		}
		public void setOkr_status(int okr_status) {
			this.okr_status = okr_status;
		}
		
		public String getObjective() {
			return objective;
		}
		public void setObjective(String objective) {
			this.objective = objective;
		}
		public String getStart_date() {
			return start_date;
		}
		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}
		public String getEnd_date() {
			return end_date;
		}
		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}
		public String getPost_nickname() {
			return post_nickname;
		}
		public void setPost_nickname(String post_nickname) {
			this.post_nickname = post_nickname;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public int getIs_filed() {
			return is_filed;
		}
		public void setIs_filed(int is_filed) {
			this.is_filed = is_filed;
		}
		public String getFiled_time() {
			return filed_time;
		}
		public void setFiled_time(String filed_time) {
			this.filed_time = filed_time;
		}
		public String getSort_time() {
			return sort_time;
		}
		public void setSort_time(String sort_time) {
			this.sort_time = sort_time;
		}
		public String getSendstatus() {
			return sendstatus;
		}
		public void setSendstatus(String sendstatus) {
			this.sendstatus = sendstatus;
		}
	 
		
		public String getSender_avatar() {
			return sender_avatar;
		}

		public void setSender_avatar(String sender_avatar) {
			this.sender_avatar = sender_avatar;
		}
		
		public long getLocal_create_time() {
			return local_create_time;
		}

		public void setLocal_create_time(long local_create_time) {
			this.local_create_time = local_create_time;
		}

		public String getKey_result() {
			return key_result;
		}

		public void setKey_result(String key_result) {
			this.key_result = key_result;
		}

		/**
		 * No file descriptors are written, so the content flags are 0.
		 */
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
			// Fifteen values are written in a fixed order that the Parcel constructor reads back
			// one for one; sender_avatar is not written, so a copy rebuilt from a Parcel has it
			// null.
			dest.writeInt(id);   
			dest.writeString(workgroup_id);  
			dest.writeString(post_uid);  
			dest.writeInt(okr_status);  
			dest.writeString(objective);  
			dest.writeString(start_date);  
			dest.writeString(end_date);  
			dest.writeString(post_nickname);   
			dest.writeString(create_time);  
			dest.writeInt(is_filed);  
			dest.writeString(filed_time);  
			dest.writeString(sort_time);  
			dest.writeLong(local_create_time);  
			dest.writeString(sendstatus);  
			dest.writeString(key_result);
		}
		
		/**
		 * Android looks up this static CREATOR field by name to rebuild single objects and arrays
		 * from a Parcel.
		 */
		public static final Parcelable.Creator<OKRInfo> CREATOR = new Creator<OKRInfo>() {
			@Override
			public OKRInfo[] newArray(int size) {
				return new OKRInfo[size];
			}
	 
			@Override
			public OKRInfo createFromParcel(Parcel source) {
				return new OKRInfo(source);
			}
		};
		
		/**
		 * Reads in exactly the order writeToParcel wrote; a mismatch would shift every later
		 * value, e.g. reading a string where an int was written.
		 */
		private OKRInfo(Parcel source) {
							 
				id=source.readInt();
				workgroup_id=source.readString();
				post_uid=source.readString();
				okr_status=source.readInt();
				objective=source.readString();
				start_date=source.readString();
				end_date=source.readString();
				post_nickname=source.readString();
				create_time=source.readString();
				is_filed=source.readInt();
				filed_time=source.readString();
				sort_time=source.readString();
				local_create_time=source.readLong();
				sendstatus=source.readString();
				key_result=source.readString();

		} 

}
