/*
 * Describes a course lesson stored through LitePal and built from a JSON object whose "content"
 * array yields one QyxyFile per entry. While parsing, it adds each file's duration into length and
 * turns the type_color_rgb string into a color int, falling back to a fixed default when that
 * string is empty. A failure in the lesson fields, the color or any single file aborts the whole
 * constructor with a RequestException, so JSON parsing never yields a lesson with a partial file
 * list. status is held in memory only.
 */
package org.lanvavo.college.entity;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import xtom.frame.exception.RequestException;

public class QyxyLesson extends LitePalSupport {
    private String cid;
    private String lesson_book_name;
    private String lesson_name;
    private String author;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    private String uids;

    public String getLesson_book_name() {
        return lesson_book_name;
    }

    public void setLesson_book_name(String lesson_book_name) {
        this.lesson_book_name = lesson_book_name;
    }

    public String getLesson_name() {
        return lesson_name;
    }

    public void setLesson_name(String lesson_name) {
        this.lesson_name = lesson_name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getDownfinish() {
        return downfinish;
    }

    public void setDownfinish(int downfinish) {
        this.downfinish = downfinish;
    }

    public int getType_color_rgb() {
        return type_color_rgb;
    }

    public void setType_color_rgb(int type_color_rgb) {
        this.type_color_rgb = type_color_rgb;
    }

    private long length;
    private int downfinish;
    private int type_color_rgb;
    /**
     * Starts empty, so a lesson without content, or one made with the no-argument constructor,
     * returns an empty list rather than null until setFile_list replaces it.
     */
    private List<QyxyFile> file_list = new ArrayList<>();

    @Column(ignore = true)
    private String status;

    public QyxyLesson() {

    }

    public QyxyLesson(JSONObject obj) throws RequestException {
        if (obj == null) {
            return;
        }
        try {
            this.lesson_book_name = get(obj, "type_text");
            this.cid = get(obj, "courseid");
            this.lesson_name = get(obj, "coursename");
            this.author = get(obj, "post_name");
            this.type_color_rgb = parseColor(get(obj, "type_color_rgb"));
            this.length = 0;
            // Skips parsing when content is absent, JSON null or empty text; an empty array still
            // passes, since its text "[]" has length 2, and just adds no files.
            if (obj.isNull("content")||get(obj,"content").length()<=0) {

            } else {
                JSONArray arr = obj.getJSONArray("content");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // An entry that is not an object fails this cast with ClassCastException,
                        // which the outer catch turns into RequestException.
                        JSONObject in = (JSONObject) arr.get(i);
                        QyxyFile item = new QyxyFile(in);
                        file_list.add(item);
                        // length is the sum of file durations, e.g. files of 120 and 300 give 420.
                        length += item.getDuration();
                    }
                }
            }
        } catch (Exception e) {
            throw new RequestException(e);
        }
    }

    public List<QyxyFile> getFile_list() {
        return file_list;
    }

    public void setFile_list(List<QyxyFile> file_list) {
        this.file_list = file_list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns null for a missing or JSON-null key, otherwise the value as a string.
     */
    protected String get(JSONObject obj, String key) throws JSONException {
        if (obj.isNull(key)) {
            return null;
        } else {
            return obj.getString(key);
        }
    }

    /**
     * Empty or null text returns the fallback color; text that Color.parseColor rejects raises
     * IllegalStateException, which the constructor wraps in RequestException, while "#FF0000"
     * gives 0xFFFF0000.
     */
    private int parseColor(String s) throws Exception {
        if (TextUtils.isEmpty(s)) {
            return 0xFFAFAEAF;
        } else {
            try {
                return Color.parseColor(s);
            } catch (Exception e) {
                throw new IllegalStateException("error");
            }
        }
    }

}
