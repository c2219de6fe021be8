/*
 * Holds one course entry read from a server JSON object: the constructor copies every field once,
 * and the getters only return them, so an instance does not change after parsing.
 */
package org.lanvavo.college.schoolCollege.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/** One course of a course type's list. */
public class CollegeSubjectBean extends BaseManager {
    private String id, title, img, price, keytype;
    private int count, is_bought;

    /**
     * A JSONException from the inherited get and getInt readers is wrapped in RequestException, so
     * callers catch a single exception type and never receive a half-filled bean.
     */
    public CollegeSubjectBean(JSONObject obj) throws RequestException {
        try {
            id = get(obj, "id");
            title = get(obj, "title");
            img = get(obj, "img");
            price = get(obj, "price");
            keytype = get(obj, "keytype");
            count = getInt(obj, "count");
            is_bought = getInt(obj, "is_bought");
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getKeytype() {
        return keytype;
    }

    public int getCount() {
        return count;
    }

    public int getIs_bought() {
        return is_bought;
    }
}
