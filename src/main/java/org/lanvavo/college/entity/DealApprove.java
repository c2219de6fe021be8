/*
 * Parses an approval action reply from JSON into public id, approve_status and to_uid strings,
 * rethrowing any JSONException as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class DealApprove extends BaseManager{
    public  String id;         // 审批id
    public  String approve_status;  // 审批状态
    public  String to_uid;
    /**
     * With a null json all three fields remain null; because they are public, callers can also
     * change them after parsing.
     */
    public DealApprove(JSONObject json)throws RequestException{
        if(json!=null){
            try {

                id = get(json, "id");
                approve_status = get(json, "approve_status");
                to_uid = get(json, "to_uid");
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }
}
