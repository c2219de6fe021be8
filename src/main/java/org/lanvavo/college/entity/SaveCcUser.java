/*
 * Reads five string values from a JSON response into fields that only have getters: task_id,
 * hear_uid_array, delete_hear_uid_array, add_workmate_uids and hear_phone_usernames. A null object
 * leaves them all null, and a JSONException is rethrown as RequestException. Values stay as the
 * raw strings, and nothing here splits them into lists.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class SaveCcUser extends BaseManager{
    private String task_id;
    private String hear_uid_array;
    private String delete_hear_uid_array;
    private String add_workmate_uids;
    private String hear_phone_usernames;

    public SaveCcUser(JSONObject info) throws RequestException {
        if (info != null) {
            try {
                task_id = get(info, "task_id");
                hear_uid_array = get(info, "hear_uid_array");
                delete_hear_uid_array= get(info, "delete_hear_uid_array");
                add_workmate_uids= get(info, "add_workmate_uids");
                hear_phone_usernames= get(info, "hear_phone_usernames");
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    public String gettask_id()
    {
        return task_id;
    }
    public String gethear_uid_array()
    {
        return hear_uid_array;
    }
    public String getdelete_hear_uid_array()
    {
        return delete_hear_uid_array;
    }
    public String getadd_workmate_uids()
    {
        return add_workmate_uids;
    }
    public String gethear_phone_usernames()
    {
        return hear_phone_usernames;
    }


}
