/*
 * Parses one entry of a function list from JSON into read-only string fields, including the
 * flag-like and count-like values. A null json leaves every field null.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class MoreFunction extends BaseManager {

    private String id;
    private String func_img;
    private String func_str;
    private String func_seled;
    private String numberhas;

    public MoreFunction(JSONObject json) throws RequestException {
        if (json != null) {
            try {
                this.id = get(json, "id");
                // Field names differ from the JSON keys: func_img comes from "image", func_str
                // from "function_name", func_seled from "is_choose" and numberhas from
                // "need_user_num".
                this.func_img = get(json, "image");
                this.func_str = get(json, "function_name");
                this.func_seled = get(json, "is_choose");
                this.numberhas = get(json, "need_user_num");
            } catch (JSONException e) {

                throw new RequestException(e);
            }
        }
    }

    public String getid() {
        return id;
    }
    public String getfunc_img() {
        return func_img;
    }
    public String getfunc_str() {
        return func_str;
    }
    public String getfunc_seled() {
        return func_seled;
    }
    public String getnumberhas() {
        return numberhas;
    }

}
