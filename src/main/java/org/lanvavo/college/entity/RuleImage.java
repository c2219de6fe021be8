/*
 * Describes one image entry with its id, poster, title, image data, size and creation time. It can
 * be filled from a JSON object, where post_uid maps to postUID and post_nickname to userNick, or
 * from an eight-value constructor. It can also be filled field by field through the setters after
 * the empty constructor. A null JSON object leaves every field null, and a JSONException is
 * rethrown as RequestException.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class RuleImage extends BaseManager {

    private String id;

    private String postUID;
    private String userNick;
    private String image_str;
    private String file_size;
    private String create_time;

    private String image;
    private String title;

    /**
     * Leaves every field null, for callers that fill the object through the setters.
     */
    public RuleImage() {

    }
    public RuleImage(JSONObject info) throws RequestException {
        if (info != null) {
            try {
                id = get(info, "id");
                postUID = get(info, "post_uid");
                title = get(info, "title");
                userNick = get(info, "post_nickname");
                image_str = get(info, "image_str");
                image = get(info, "image");
                file_size = get(info, "file_size");
                create_time = get(info, "create_time");
            } catch (JSONException e) {
                throw new RequestException(e);
            }
        }
    }

    /**
     * Takes its arguments in field order, not in the JSON key order used above: image comes after
     * create_time and title comes last, so swapping two string arguments compiles silently.
     */
    public RuleImage(String id, String postUID, String userNick, String image_str, String file_size,
                     String create_time, String image, String title) {
        this.id = id;
        this.postUID = postUID;
        this.userNick = userNick;
        this.image_str = image_str;
        this.file_size = file_size;
        this.create_time = create_time;
        this.image = image;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostUID() {
        return postUID;
    }

    public void setPostUID(String postUID) {
        this.postUID = postUID;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getImage_str() {
        return image_str;
    }

    public void setImage_str(String image_str) {
        this.image_str = image_str;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
