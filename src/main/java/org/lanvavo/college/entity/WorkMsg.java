/*
 * Builds a message record from a JSON object by copying ten string fields, each read through the
 * inherited get helper under a key of the same name.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class WorkMsg  extends BaseManager {
    public String id;
    public String task_id;
    public String from_uid;
    public String is_read;
    public String title;
    public String content;
    public String create_time;
    public String nickname;
    public String avatar;
    public String usercode;
    /**
     * A null object leaves every field null; a JSONException from any read stops parsing and is
     * rethrown wrapped in RequestException, so no half-built message reaches the caller.
     */
    public WorkMsg(JSONObject jObj) throws RequestException {
        if (jObj != null) {
            try {
                id = this.get(jObj, "id");
                task_id = this.get(jObj, "task_id");
                from_uid = this.get(jObj, "from_uid");
                is_read = this.get(jObj, "is_read");
                title = this.get(jObj, "title");
                content = this.get(jObj, "content");
                create_time = this.get(jObj, "create_time");
                nickname = this.get(jObj, "nickname");
                avatar = this.get(jObj, "avatar");
                usercode = this.get(jObj, "usercode");
            } catch (JSONException e) {
	            throw new RequestException(e);
            }
        }
    }
}
