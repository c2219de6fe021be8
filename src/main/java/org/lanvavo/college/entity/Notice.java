/*
 * Parses one notice record from server JSON into protected fields and logs a short summary once
 * parsing succeeds. All values stay strings except origin, which is read as an int. Only id,
 * status, is_read and the two phone fields have setters, so every other value stays as parsed.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class Notice extends BaseManager{

	protected String id;   //该条信息的ID
	protected String tid;
    protected String from_uid;
    protected String to_uid;
    protected String notice_type;
    protected String status;
    protected String is_read;
    protected String content;
    protected String create_time;
    protected String nickname;
    protected String avatar;
    protected String attachment; 
    protected String usercode;
    protected String avatar_large;
    /**
     * The only numeric field, read with getInt, while flags such as is_read stay strings.
     */
    protected int origin;

    protected String phone_mobile;
    protected String phone_nickname;
    
	/**
	 * A null json leaves all strings null and origin at 0, and nothing is logged. A JSONException
	 * from any read is rethrown as RequestException, so the summary is logged only after every
	 * field has been read.
	 */
	public Notice(JSONObject json) throws RequestException {
		if (json != null) {
			try{
                id = get(json, "id");
                tid = get(json, "tid");
                from_uid = get(json, "from_uid");
                to_uid = get(json, "to_uid");
                notice_type = get(json, "notice_type");
                status = get(json, "status");
                is_read = get(json, "is_read");
                content = get(json, "content");
                create_time = get(json, "create_time");
                nickname = get(json, "nickname");
                avatar = get(json, "avatar");
                attachment = get(json,"attachment");
                usercode = get(json,"usercode");
                avatar_large = get(json,"avatar_large");
                origin = getInt(json,"origin");
                phone_mobile = get(json,"phone_mobile");
                phone_nickname = get(json,"phone_nickname");
				log_i(this.toString());
			}catch(JSONException e){
				throw new RequestException(e);
			}
		}
	}
	


	@Override
	public String toString() {
		return "Notice [id=" + id + ", notice_type=" + notice_type + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
    public String gettid() {
        return tid;
    }
    
    public String getfrom_uid() {
        return from_uid;
    }
    public String getto_uid() {
        return to_uid;
    }
    public String getnotice_type() {
        return notice_type;
    }
    public String getstatus() {
        return status;
    }
    /**
     * Changes only this in-memory copy; nothing here sends the new status back to the server.
     */
    public void setstatus(String newstatus) {
        status = newstatus;
    }

    public String getis_read() {
        return is_read;
    }
    /**
     * Takes a string, matching how is_read was parsed, so the caller must supply the same text
     * form the server uses.
     */
    public void setis_read(String newis_read) {
        is_read = newis_read;
    }
    public String getcontent() {
        return content;
    }
    public String getcreate_time() {
        return create_time;
    }
    public String getnickname() {
        return nickname;
    }
    public String getavatar() {
        return avatar;
    }
    public String getattachment() {
        return attachment;
    }
    public String getusercode() {
        return usercode;
    }
    public String getavatar_large() {
        return avatar_large;
    }
    public int getorigin() {
        return origin;
    }
    public String getPhone_nickname() {
		return phone_nickname;
	}

	public void setPhone_nickname(String phone_nickname) {
		this.phone_nickname = phone_nickname;
	}

	public String getPhone_mobile() {
		return phone_mobile;
	}

	public void setPhone_mobile(String phone_mobile) {
		this.phone_mobile = phone_mobile;
	}
    
    
    
}
