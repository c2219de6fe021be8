/*
 * Parses a task-change response into the task id, several uid and username strings for doers,
 * hearers and workmates, and a list of WorkList entries. Each string is read by key through
 * BaseManager's get helper. The list is built by handing each element of the task_list array to
 * the WorkList constructor, in array order. Any JSONException, including one raised inside
 * WorkList, ends construction as a RequestException.
 */
package org.lanvavo.college.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.RequestException;
import xtom.frame.BaseManager;

public class TaskChange extends BaseManager {

	private ArrayList<WorkList> task_list = new ArrayList<WorkList>();
	private String task_id;
	private String add_workmate_uids;
	private String do_uid_array;
	private String do_phone_usernames;
	private String delete_do_uid;
	private String to_add_hear_uid_array;
	private String hear_phone_usernames;
	private String to_delete_hear_uid_array;

	public TaskChange(JSONObject jsonInfo) throws RequestException {
		if (jsonInfo != null) {
			try {
				task_id = get(jsonInfo, "task_id");
				add_workmate_uids = get(jsonInfo, "add_workmate_uids");
				do_uid_array = get(jsonInfo, "do_uid_array");
				do_phone_usernames = get(jsonInfo, "do_phone_usernames");
				delete_do_uid = get(jsonInfo, "delete_do_uid");
				to_add_hear_uid_array = get(jsonInfo, "to_add_hear_uid_array");
				hear_phone_usernames = get(jsonInfo, "hear_phone_usernames");
				to_delete_hear_uid_array = get(jsonInfo, "to_delete_hear_uid_array");
				// task_list is optional: when it is absent, JSON null or any non-array value, the
				// list stays empty rather than failing, while an array element that is not a JSON
				// object makes getJSONObject throw.
				if (!jsonInfo.isNull("task_list")) {
					Object temp = jsonInfo.get("task_list");
					if (temp instanceof JSONArray) {
						JSONArray array = (JSONArray) temp;
						int size = array.length();
						for (int i = 0; i < size; i++) {
							JSONObject obj = array.getJSONObject(i);
							WorkList work = new WorkList(obj);
							task_list.add(work);
						}
					}
				}
			} catch (JSONException e) {
				throw new RequestException(e);
			}
		}
	}

	public String getTask_id() {
		return task_id;
	}

	public String getAdd_workmate_uids() {
		return add_workmate_uids;
	}

	public String getDo_uid_array() {
		return do_uid_array;
	}

	public String getDo_phone_usernames() {
		return do_phone_usernames;
	}

	public String getDelete_do_uid() {
		return delete_do_uid;
	}

	public String getTo_add_hear_uid_array() {
		return to_add_hear_uid_array;
	}

	public String getHear_phone_usernames() {
		return hear_phone_usernames;
	}

	public String getTo_delete_hear_uid_array() {
		return to_delete_hear_uid_array;
	}

	/**
	 * Returns the internal list itself, so changes the caller makes show up in this object.
	 */
	public ArrayList<WorkList> getTask_list() {
		return task_list;
	}

}
