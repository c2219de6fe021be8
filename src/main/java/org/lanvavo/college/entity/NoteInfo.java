/*
 * Describes one memo-file detail entry, which can be built empty, from explicit values or from a
 * server JSON object, and can be sent through an Android Parcel. Several values live in fields
 * inherited from the superclass: id, is_filed (exposed as the note status), sort_time and
 * local_create_time. Both filling constructors copy the chosen deal time into sort_time, so sort
 * order follows the same timestamp the entry shows. writeToParcel and the protected Parcel
 * constructor share one fixed field order and must change together.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

/**
 * 文件备忘录详情
 */
public class NoteInfo extends Work_Common implements Parcelable  {

	private String postUID;    //文件发送者的UID
	
	private int imageNum;
	
	private String content;
	
	private String audioPath;
	
	private String  duration;
	
	private String userNick;
	
	private String imageList;
	
	private String  orderNum;

	/**
	 * An int here, whereas Note keeps attachment_type as a String.
	 */
	private int attachmentType;

	private String  secondLine;
	
	private String deal_time;
	
	/**
	 * Never read from JSON. Only the value constructor, the setter or a Parcel fills it, so a
	 * parsed entry starts with null.
	 */
	private String sendstatus;
	
	private String file_size;
	
	private String attachmentUrl;
	
	private String file_name;
	
	private String file_url;

	private String title;    
	
	public NoteInfo() {
		super();
	}
	
	/**
	 * Status goes into the inherited is_filed field that getNoteStatus returns, and dealTime is
	 * stored twice, as deal_time and as sort_time. Unlike the JSON constructor, this one leaves
	 * content unchanged, so its backslashes are kept.
	 */
	public NoteInfo(int id,String postUID, int Status, int imageNum, String content, String audioPath,
			String duration,String userNick,String dealTime,String imageList,String orderNum,int attachmentType,String secondLine,String attachmentUrl,long local_create_time,String sendstatus,String file_name,String file_size,String file_url,String title) {
		super();
		this.id = id;
		this.postUID = postUID;
		this.is_filed = Status;
		this.imageNum = imageNum;
		this.content = content;
		this.audioPath = audioPath;
		this.duration = duration;
		this.userNick = userNick;
		this.deal_time = dealTime;
		this.imageList = imageList;
		this.orderNum = orderNum;
		this.attachmentType = attachmentType;
		this.secondLine = secondLine;
		this.attachmentUrl = attachmentUrl;
		this.sort_time = dealTime;
		this.local_create_time = local_create_time;
		
		this.sendstatus = sendstatus;
		this.file_name = file_name;
		this.file_size = file_size;
		this.file_url = file_url;
		this.title = title;
	}

	/**
	 * A null json yields an empty object, and any JSONException is rethrown as RequestException.
	 * sendstatus and local_create_time are not read here and keep their defaults.
	 */
	public NoteInfo(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				id = getInt(json, "id");
			    // Removes every backslash character from the content; for example a\/b becomes
			    // a/b, and a backslash the sender meant to keep is lost as well.
			    content = get(json,"content").replace("\\", "");
			    postUID = get(json,"post_uid");
			    // The server's note_status is kept in the inherited is_filed field, which
			    // getNoteStatus and setNoteStatus read and write.
			    is_filed = getInt(json,"note_status");
			    imageNum = getInt(json,"image_num");
			    audioPath = get(json,"audio");
			    duration = get(json,"duration");
			    userNick = get(json,"post_nickname");
			    imageList = get(json,"images_list");
			    orderNum = get(json,"order_num");
			    attachmentType = getInt(json,"attachment_type");
			    secondLine = get(json,"second_line");
			    attachmentUrl = get(json,"attachment_url");
			    file_url = get(json,"file_url");
			    file_name = get(json,"file_name");
			    file_size = get(json,"file_size");
			    title = get(json,"title");
			    // 依次取 update_time、deal_time、create_time 中第一个存在的时间
			    deal_time = get(json, "update_time");
			    if(deal_time==null){
			    	deal_time = get(json, "deal_time");
			    }
			    if(deal_time==null){
			    	deal_time = get(json, "create_time");
			    }
			    // If only create_time is present, the two earlier lookups give null, so deal_time
			    // and sort_time both take create_time. If none of the three yields a value, both
			    // stay null.
			    sort_time = deal_time;
			    

			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	

	public int getId() {
		return id;
	}
	
	
	public void setId(int id) {
		this.id = id;
	}

	public String getPostUID() {
		return postUID;
	}
	
	public void setPostUID(String postUID) {
		this.postUID = postUID;
	}
	
	/**
	 * Returns is_filed, which the constructors fill from the Status argument or from note_status.
	 */
	public int getNoteStatus() {
		return is_filed;
	}



	public void setNoteStatus(int Status) {
		this.is_filed = Status;
	}



	public int getImageNum() {
		return imageNum;
	}



	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}



	public String getContent() {
		return content;
	}



	public void setContent(String content) {
		this.content = content;
	}



	public String getAudioPath() {
		return audioPath;
	}



	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}



	public String getDuration() {
		return duration;
	}



	public void setDuration(String duration) {
		this.duration = duration;
	}



	public String getImageList() {
		return imageList;
	}



	public void setImageList(String imageList) {
		this.imageList = imageList;
	}



	public String getUserNick() {
		return userNick;
	}

	
	
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	

	public String getOrderNum() {
		return orderNum;
	}



	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	
	public int getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(int attachmentType) {
		this.attachmentType = attachmentType;
	}
	
	public String getSecondLine() {
		return secondLine;
	}

	public void setSecondLine(String secondLine) {
		this.secondLine = secondLine;
	}
	
	
	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

    public String getDealTime() {
		return deal_time;
	}

	public void setDealTime(String deal_time) {
		this.deal_time = deal_time;
	}
	
	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}
	
	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	
	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this class's own fields first, then the inherited id, is_filed, sort_time and
     * local_create_time. The Parcel constructor reads in the same order, so adding or moving one
     * write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
 
    	dest.writeString(postUID);
        dest.writeInt(imageNum);
        dest.writeString(content);
        dest.writeString(audioPath);
        dest.writeString(duration);
        dest.writeString(userNick);
        dest.writeString(imageList);
        dest.writeString(orderNum);
        dest.writeInt(attachmentType);
        dest.writeString(secondLine);
        dest.writeString(attachmentUrl);
        dest.writeString(deal_time);
        dest.writeString(sendstatus);
        dest.writeString(file_size);
        dest.writeString(file_name);
        dest.writeString(file_url);
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeInt(is_filed);
        dest.writeString(sort_time);
        dest.writeLong(local_create_time);

    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild NoteInfo objects from
     * a Parcel.
     */
    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel in) {
            return new NoteInfo(in);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };

    /**
     * Reads back exactly what writeToParcel wrote, in the same order. The int and long reads must
     * line up with writeInt and writeLong, or the remaining values are misread.
     */
    protected NoteInfo(Parcel in) {
    	postUID = in.readString();
        imageNum = in.readInt();
        content = in.readString();
        audioPath = in.readString();
 	    duration = in.readString();
        userNick = in.readString();
        imageList = in.readString();
        orderNum = in.readString();
        attachmentType = in.readInt();
        secondLine = in.readString();
        attachmentUrl = in.readString();
        deal_time = in.readString();
        sendstatus = in.readString();
        file_size = in.readString();
        file_name = in.readString();
        file_url = in.readString();
        title = in.readString();
        id = in.readInt();
        is_filed = in.readInt();
        sort_time = in.readString();
        local_create_time = in.readLong();
 
    }
  
	
}
