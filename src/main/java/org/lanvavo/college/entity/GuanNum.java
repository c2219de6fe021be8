/*
 * Reads the task_follow_num integer from JSON and exposes it through getfollow_num. A null json
 * leaves it at 0.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class GuanNum extends BaseManager {

    private int task_follow_num;

    public GuanNum(JSONObject json) throws RequestException {
        if (json != null) {
            try {
                this.task_follow_num = getInt(json, "task_follow_num");
            } catch (JSONException e) {

                throw new RequestException(e);
            }
        }
    }

    public int getfollow_num() {
        return task_follow_num;

    }

}
