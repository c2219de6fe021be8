/*
 * Reads eight string values from a JSON object into public fields. With no accessors, callers read
 * and may overwrite these fields directly. A null object leaves every field null, and a
 * JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class SaveTaskUser extends BaseManager{
    public String task_id    ;        // 任务id
    /** 执行人 */
    public String do_uid;
    public String original_do_uid; // 原执行人
    // 删除
    public String delete_id;        // 删除执行人id逗号隔开或删除抄送人id
    public String add_hear_uids;        // 添加抄送人逗号隔开
    public String add_workmate_uids;
    public String do_phone_usernames;        // 非通讯录中执行人逗号隔开
    public String hear_phone_usernames;        // 非通讯录中抄送人逗号隔开

    public SaveTaskUser(JSONObject info) throws RequestException {
        if (info != null) {
            try {
                task_id = get(info, "task_id");
                do_uid = get(info, "do_uid");
                original_do_uid = get(info, "original_do_uid");
                delete_id = get(info, "delete_id");
                add_hear_uids = get(info, "add_hear_uids");
                add_workmate_uids = get(info, "add_workmate_uids");
                do_phone_usernames = get(info, "do_phone_usernames");
                hear_phone_usernames = get(info, "hear_phone_usernames");

                // Logs this object through toString, only after all eight fields are set.
                log_i(this.toString());
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

}
