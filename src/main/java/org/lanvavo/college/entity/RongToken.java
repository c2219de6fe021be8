/*
 * Wraps the rc_token string read from a JSON response. A null object leaves the token null, and a
 * JSONException is rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class RongToken extends BaseManager {
    private String rc_token;

    public RongToken(JSONObject info) throws RequestException {
        if (info != null) {
            try {
                rc_token = get(info, "rc_token");
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    public String getrc_token()
    {
        return rc_token;
    }
}
