/*
 * Parses a search response into two lists of content items, taken from the "sp" and "item" arrays.
 * Each array is read only when its key is present and passes both null checks, and each element
 * becomes a CollegeContentBean. A JSONException becomes RequestException. If a setter stores null,
 * the getters hand back a fresh empty list, so that list is never stored.
 */
package org.lanvavo.college.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class CollegeSearchResult extends BaseManager {


    @Override
    public String toString() {
        return "CollegeSearchResult{" +
                "sp=" + sp +
                ", item=" + item +
                '}';
    }

    /**
     * Both lists start empty, so a response without either key still gives empty results.
     */
    private ArrayList<CollegeContentBean> sp = new ArrayList<>();
    private ArrayList<CollegeContentBean> item = new ArrayList<>();

    public CollegeSearchResult(JSONObject obj) throws RequestException {

        if (obj != null) {
            try {
                // Both checks must pass before getJSONArray; a non-array value throws and is
                // rethrown as RequestException.
                if (!obj.isNull("sp") && !isNull(obj.getString("sp"))) {
                    JSONArray array = obj.getJSONArray("sp");
                    for (int i = 0, len = array.length(); i < len; i++) {
                        CollegeContentBean acc = new CollegeContentBean(array.getJSONObject(i));
                        sp.add(acc);
                    }
                }
                if (!obj.isNull("item") && !isNull(obj.getString("item"))) {
                    JSONArray array = obj.getJSONArray("item");
                    for (int i = 0, len = array.length(); i < len; i++) {
                        CollegeContentBean acc = new CollegeContentBean(array.getJSONObject(i));
                        item.add(acc);
                    }
                }

            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    /**
     * Leaves both lists empty.
     */
    public CollegeSearchResult() {

    }

    public ArrayList<CollegeContentBean> getSp() {
        // When sp is null the new list is detached, so items added to it are not kept by this
        // object; getItem behaves the same way.
        return sp == null ? new ArrayList<CollegeContentBean>() : sp;
    }

    public void setSp(ArrayList<CollegeContentBean> sp) {
        this.sp = sp;
    }

    public ArrayList<CollegeContentBean> getItem() {
        return item == null ? new ArrayList<CollegeContentBean>() : item;
    }

    public void setItem(ArrayList<CollegeContentBean> item) {
        this.item = item;
    }
}
