/*
 * Holds one course item parsed from a JSON object: string fields, four integer counters and a list
 * of tag strings. The constructor reads the string fields through the inherited get helper. It
 * reads each integer only when its key is present and not JSON null, and turns the "tags" text
 * into the tags list. Any JSONException during parsing is rethrown as RequestException, and a null
 * object leaves every field at its default. These items fill the content and search lists and are
 * copied by RecommendBeanNew.
 */
package org.lanvavo.college.schoolCollege.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class CollegeContentBean extends BaseManager {

    /**
     * Stays 0 when the JSON has no usable bought_area value, because the constructor then skips
     * the setter.
     */
    private int bought_area;
    private String type;
    private String img;
    private String id;
    private String title;
    private String sname;
    private String price;
    private String keytype;
    private int count;
    /**
     * Stays 0 unless the JSON supplies is_bought; same default rule as bought_area, count and
     * play_num.
     */
    private int is_bought;
    private String sid;
    private String titledesc;
    private String isvideo;
    private int play_num;
    /**
     * Raw text of the "tags" field, kept after parsing; the tags list below is built from it.
     */
    private String tagsString;//免费，精品课
    /**
     * Starts empty, so getTags only returns null if setTags(null) was called.
     */
    private ArrayList<String> tags = new ArrayList<>();

    @Override
    public String toString() {
        return "CollegeContentBean{" +
                "bought_area=" + bought_area +
                ", type='" + type + '\'' +
                ", img='" + img + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", sname='" + sname + '\'' +
                ", price='" + price + '\'' +
                ", keytype='" + keytype + '\'' +
                ", count=" + count +
                ", is_bought=" + is_bought +
                ", sid='" + sid + '\'' +
                ", titledesc='" + titledesc + '\'' +
                ", isvideo='" + isvideo + '\'' +
                ", play_num=" + play_num +
                ", tagsString='" + tagsString + '\'' +
                ", tags=" + tags +
                '}';
    }

    /**
     * The string fields are all read before the integers and tags, so a failure later in parsing
     * throws after they are set; because the constructor throws, the half-built object never
     * reaches the caller.
     */
    public CollegeContentBean(JSONObject obj) throws RequestException {
        if (obj != null) {
            try {
                setImg(get(obj, "img"));
                setId(get(obj, "id"));
                setTitle(get(obj, "title"));
                setSname(get(obj, "sname"));
                setPrice(get(obj, "price"));
                setType(get(obj, "type"));
                setKeytype(get(obj, "keytype"));
                setSid(get(obj, "sid"));
                setTitledesc(get(obj, "titledesc"));
                setIsvideo(get(obj, "isvideo"));


                // JSONObject.isNull is true for a missing key or an explicit null, so this guard
                // keeps the default 0 instead of letting getInt throw. getInt also accepts numeric
                // strings, for example "3" gives 3; a non-numeric value throws JSONException.
                if (!obj.isNull("bought_area")) {
                    setBought_area(obj.getInt("bought_area"));
                }

                if (!obj.isNull("count"))
                    setCount(obj.getInt("count"));

                if (!obj.isNull("is_bought"))
                    setIs_bought(obj.getInt("is_bought"));

                if (!obj.isNull("play_num"))
                    setPlay_num(obj.getInt("play_num"));

                // Tags arrive as a string that holds a JSON array, for example ["a","b"], which
                // yields two list entries in order.
                tagsString = get(obj, "tags");
                // Null or empty text skips parsing and leaves the list empty; text that is not a
                // JSON array makes the JSONArray constructor throw.
                if (!TextUtils.isEmpty(tagsString)) {
                    JSONArray tagsArray = new JSONArray(tagsString);
                    for (int i = 0; i < tagsArray.length(); i++) {
                        tags.add(tagsArray.getString(i));
                    }
                }

            } catch (JSONException e) {
                // Callers only need to handle RequestException; the JSONException is kept as its
                // cause.
                throw new RequestException(e);
            }
        }
    }

    public int getBought_area() {
        return bought_area;
    }

    public void setBought_area(int bought_area) {
        this.bought_area = bought_area;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitledesc() {
        return titledesc;
    }

    public void setTitledesc(String titledesc) {
        this.titledesc = titledesc;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    /**
     * Returns the live list, so changes made by a caller also show in this bean and in any
     * RecommendBeanNew built from it.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Only keytype and type return "" instead of null; the other string getters here can still
     * return null.
     */
    public String getKeytype() {
        if (keytype == null)
            return "";
        return keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    /**
     * Same null-to-empty rule as getKeytype, so callers can compare the result without a null
     * check.
     */
    public String getType() {
        if (type == null)
            return "";
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
