/*
 * Describes one downloadable course file stored as a LitePal row, filled either through setters or
 * from a JSON object. The JSON constructor maps server keys to fields (name to file_name, url to
 * webpath, course_id to parentId) and parses duration as a number. Fields marked @Column(ignore =
 * true), the progress, the breakpoint info and status, live only in memory and are not saved to
 * the table. qyxyLesson refers to a QyxyLesson, whose own file_list holds QyxyFile items.
 */
package org.lanvavo.college.entity;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;
import org.lanvavo.college.qyxy.FileProgress;

import xtom.frame.exception.RequestException;

public class QyxyFile extends LitePalSupport {
    private QyxyLesson qyxyLesson;
    private String file_name;
    private String file_id;

    public String getFile_name() {
        return file_name;
    }


    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }


    public String getWebpath() {
        return webpath;
    }


    public void setWebpath(String webpath) {
        this.webpath = webpath;
    }


    public String getParentId() {
        return parentId;
    }


    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    public int getFinish() {
        return finish;
    }


    public void setFinish(int finish) {
        this.finish = finish;
    }


    public FileProgress getFileProgress() {
        return fileProgress;
    }


    public void setFileProgress(FileProgress fileProgress) {
        this.fileProgress = fileProgress;
    }


    private String webpath;

    private String type;
    private String size;
    private long duration;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private String hide;

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    private String parentId;
    private int finish;
    /**
     * Download state kept out of the database, so it is not restored when the row is read back.
     */
    @Column(ignore = true)
    private FileProgress fileProgress;

    @Column(ignore = true)
    private BreakpointInfo breakpointInfo;
    private String local_path;

    public QyxyLesson getQyxyLesson() {
        return qyxyLesson;
    }

    public void setQyxyLesson(QyxyLesson qyxyLesson) {
        this.qyxyLesson = qyxyLesson;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * In memory only, so a row read back from the database reports 0 until it is set again.
     */
    @Column(ignore = true)
    private int status;

    /**
     * LitePal needs a no-argument constructor to create instances when it reads rows.
     */
    public QyxyFile() {

    }

    public BreakpointInfo getBreakpointInfo() {
        return breakpointInfo;
    }

    public void setBreakpointInfo(BreakpointInfo breakpointInfo) {
        this.breakpointInfo = breakpointInfo;
    }

    public QyxyFile(JSONObject obj) throws RequestException {
        // A null object returns an instance with every field unset.
        if (obj == null) {
            return;
        }
        try {
            this.file_id = get(obj, "file_id");
            this.file_name = get(obj, "name");
            this.webpath = get(obj, "url");
            this.type = get(obj, "type");
            this.parentId = get(obj, "course_id");
            this.size = get(obj, "size");
            // get returns null for a missing or null duration and Long.parseLong then throws; that
            // failure, like any other here, is wrapped in RequestException, so "90" gives 90 while
            // a missing value or "90s" stops construction.
            this.duration = Long.parseLong(get(obj, "duration"));
            this.hide = (get(obj, "hide"));
        } catch (Exception e) {
            throw new RequestException(e);
        }
    }

    /**
     * Returns null when the key is absent or holds JSON null, otherwise the value as text, so a
     * number such as 90 comes back as "90".
     */
    protected String get(JSONObject obj, String key) throws JSONException {
        if (obj.isNull(key)) {
            return null;
        } else {
            return obj.getString(key);
        }
    }
}
