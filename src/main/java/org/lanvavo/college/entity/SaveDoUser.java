/*
 * Reads the response of a save call into six string fields and a list of WorkList items built from
 * the task_list array. work_list is created at declaration, so it is non-null and empty even when
 * the JSON object is null or has no task_list. Lookups that throw JSONException are rethrown as
 * RequestException.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class SaveDoUser extends BaseManager {
    private String task_id;
    private String do_uid_array;
    private String hear_uid_array;
    private String delete_do_uid;
    private String add_workmate_uids;
    private String do_phone_usernames;
    private ArrayList<WorkList> work_list = new ArrayList<WorkList>();

    public SaveDoUser(JSONObject info) throws RequestException {
        if (info != null) {
            try {
                task_id = get(info, "task_id");
                do_uid_array = get(info, "do_uid_array");
                hear_uid_array= get(info, "hear_uid_array");
                delete_do_uid= get(info, "delete_do_uid");
                add_workmate_uids= get(info, "add_workmate_uids");
                do_phone_usernames= get(info, "do_phone_usernames");

                // task_list is parsed only when it is present, not JSON null, and non-empty as
                // text. Each element must be a JSON object and becomes one WorkList, in array
                // order.
                if (!info.isNull("task_list")  && get(info, "task_list").length() > 0) {
                    JSONArray tall = info.getJSONArray("task_list");
                    if (tall != null) {
                        for (int i = 0; i < tall.length(); i++) {
                            JSONObject obj = (JSONObject) tall.get(i);
                            WorkList item = new WorkList(obj);
                            work_list.add(item);
                        }
                    }
                }

            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    public String gettask_id()
    {
        return task_id;
    }
    public String getdo_uid_array()
    {
        return do_uid_array;
    }
    public String gethear_uid_array()
    {
        return hear_uid_array;
    }
    public String getdelete_do_uid()
    {
        return delete_do_uid;
    }
    public String getadd_workmate_uids()
    {
        return add_workmate_uids;
    }
    public String getdo_phone_usernames()
    {
        return do_phone_usernames;
    }
    /**
     * Returns the list itself, not a copy, so a caller's changes are seen through this object as
     * well.
     */
    public ArrayList<WorkList> getworklist()
    {
        return work_list;
    }

}
