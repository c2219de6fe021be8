/*
 * Reads new_phones from a JSON object as one string and keeps it unchanged; any splitting into
 * separate numbers is left to the caller. A null json leaves it null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class MergePbResult extends BaseManager {

    private String new_phones;

    public MergePbResult(JSONObject json) throws RequestException {
        if (json != null) {
            try {
                this.new_phones = get(json, "new_phones");
            } catch (JSONException e) {

                throw new RequestException(e);
            }
        }
    }

    public String getNew_phones() {
        return new_phones;

    }


}
