/*
 * Carries the description of one uploaded file: id, type, category, server URL, local path, extra
 * text and a success code. The JSON constructor fills the string fields through the setters using
 * BaseManager's get helper. It ignores a JSONException, so a malformed object still yields an
 * instance with some fields left null.
 */
package org.lanvavo.college.crm;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class FileUploadInfo extends BaseManager {
    private String id;
    private String type;
    private String category;
    private String local_path;
    private String file_url;
    private String extra;
    /**
     * Not read from JSON; it stays 0 until setSuccess is called.
     */
    private int success;

    /**
     * Fields are read in the order written. If one read throws, the catch ends the sequence, so
     * every field after it stays null. A null object gives an instance with all fields empty.
     */
    public FileUploadInfo(JSONObject object) {
        if (object != null) {
            try {
                this.setId(get(object, "id"));
                this.setType(get(object, "type"));
                this.setCategory(get(object, "category"));
                this.setFile_url(get(object, "file_url"));
                this.setLocal_path(get(object, "local_path"));
                this.setExtra(get(object, "extra"));
            } catch (JSONException e) {
            }
        }

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
