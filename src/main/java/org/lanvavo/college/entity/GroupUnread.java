/*
 * Reads the unread_notice_num integer from JSON through getInt and exposes it read-only. A null
 * json leaves the count at the int default of 0, which looks the same as a real zero.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class GroupUnread extends BaseManager {

    private int unread_notice_num;

    public GroupUnread(JSONObject json) throws RequestException {
        if (json != null) {
            try {
                this.unread_notice_num = getInt(json, "unread_notice_num");
            } catch (JSONException e) {

                throw new RequestException(e);
            }
        }
    }

    public int getunread_notice_num() {
        return unread_notice_num;

    }

}
