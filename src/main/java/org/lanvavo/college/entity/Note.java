/*
 * Wraps one memo-file list entry. The JSON constructor copies server fields into strings, and the
 * Parcelable pair of writeToParcel and the private Parcel constructor lets the object pass between
 * Android components. Every field except id keeps the raw string the server sent, so numbers such
 * as image_num are not parsed here. The id field is set here but declared in the superclass.
 */
package org.lanvavo.college.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;

/**
 * 文件备忘录
 */
public class Note extends Work_Common implements Parcelable  {

	private String order_num;

	private String note_status;
	
	private String attachment_type;
	
	private String image_num;
	
	private String content;
	
	private String second_line;
	
	private String duration; 
	
	private String attachment_url;
	
	private String deal_time;

	/**
	 * A null json yields an object with id 0 and every string null; any JSONException is rethrown
	 * as RequestException.
	 */
	public Note(JSONObject json) throws RequestException {
		if (json != null) {
			try {
				id = getInt(json, "id");
				order_num = get(json,"order_num");
				note_status = get(json,"note_status");
				attachment_type = get(json,"attachment_type");
				image_num = get(json,"image_num");
				content = get(json,"content");
				second_line = get(json,"second_line");
				duration = get(json,"duration");
				attachment_url = get(json,"attachment_url");
				deal_time = get(json,"deal_time");

			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public int getId() {
		return id;
	}
	
	
	
	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getNote_status() {
		return note_status;
	}

	public void setNote_status(String note_status) {
		this.note_status = note_status;
	}

	public String getAttachment_type() {
		return attachment_type;
	}

	public void setAttachment_type(String attachment_type) {
		this.attachment_type = attachment_type;
	}

	public String getImage_num() {
		return image_num;
	}

	public void setImage_num(String image_num) {
		this.image_num = image_num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSecond_line() {
		return second_line;
	}

	public void setSecond_line(String second_line) {
		this.second_line = second_line;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getAttachment_url() {
		return attachment_url;
	}

	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}
	

    public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id and then the nine strings in declaration order. The private Parcel constructor
     * must read them in exactly this order, or each later field would get the wrong value. Of the
     * inherited state only id is written, so anything else the superclass holds comes back at its
     * default after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	
        dest.writeInt(id);
        dest.writeString(order_num);
        dest.writeString(note_status);
        dest.writeString(attachment_type);
        dest.writeString(image_num);
        dest.writeString(content);
        dest.writeString(second_line);
        dest.writeString(duration);
        dest.writeString(attachment_url);
        dest.writeString(deal_time);

    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Note objects from a
     * Parcel, so its name and modifiers must stay.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    /**
     * Private, so Parcel rebuilding goes only through CREATOR; the string reads return null
     * wherever writeToParcel wrote a null.
     */
    private Note(Parcel in) {
        id = in.readInt();
        order_num = in.readString();
        note_status = in.readString();
        attachment_type = in.readString();
        image_num = in.readString();
        content = in.readString();
        second_line = in.readString();
        duration = in.readString();
        attachment_url = in.readString();
        deal_time = in.readString();

    }
  
	
}
