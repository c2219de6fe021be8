/*
 * Holds one user's id and two avatar URLs, built either from a JSON object or from explicit
 * values. There are no setters, so the values are fixed after construction.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class Manager extends BaseManager {
    private String avatar;
    private String id;
    private String avatar_large;

    public Manager(JSONObject json) throws RequestException {
        if (json != null) {
            try {
                // The id field is filled from the "uid" key, not from an "id" key, so getId
                // returns the user id.
                this.id = get(json, "uid");
                this.avatar = get(json, "avatar");
                this.avatar_large = get(json, "avatar_large");
                // toString is not overridden in this class, so this log line uses the inherited
                // toString.
                log_i(toString());
            } catch (JSONException e) {

                throw new RequestException(e);
            }
        }
    }

    public Manager(String id, String avatar, String avatar_large) {
        this.id = id;
        this.avatar = avatar;
        this.avatar_large = avatar_large;
    }

    public String getAvatar() {

        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getAvatar_large() {

        return avatar_large;
    }

}
