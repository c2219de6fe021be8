/*
 * Holds one value, is_open, read from a JSON object through the inherited get helper; a null
 * object leaves it null, and a JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class PushFlag extends BaseManager {
    private String is_open;

    public String getIs_open() {
        return is_open;
    }

    public PushFlag(JSONObject obj) throws RequestException {
        if (obj == null) {
            return;
        }
        try {
            this.is_open = get(obj, "is_open");
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }
}
