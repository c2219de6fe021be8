/*
 * Extends the io.rong.imkit FileInfo with a selection flag, an uploader id, an upload time, a
 * nickname, a web path and a send type. An instance is built empty, copied from an existing
 * FileInfo, or filled from a JSON file record. The JSON constructor reads keys through the local
 * get helper and turns the file_size text into a long with getFileSize.
 */
package org.lanvavo.college.rongIM.utils;

import io.rong.imkit.model.FileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoEx extends FileInfo {
    private boolean isChecked;
    private String userId;
    private String upload_time;
    private String nickname;
    private String webPath;

    public int getSendtype() {
        return sendtype;
    }

    public void setSendtype(int sendtype) {
        this.sendtype = sendtype;
    }

    /**
     * Starts at 1 in every constructor, because the field initializer runs for all three; only
     * setSendtype changes it.
     */
    private int sendtype = 1;


    /**
     * Copies only name, suffix, path and size from the source. The added fields keep their
     * defaults, and a null fileInfo throws NullPointerException.
     */
    public FileInfoEx(FileInfo fileInfo){
        super();
        isChecked = false;
        this.setFileName(fileInfo.getFileName());
        this.setSuffix(fileInfo.getSuffix());
        this.setFilePath(fileInfo.getFilePath());
        this.setFileSize(fileInfo.getFileSize());
    }

    public FileInfoEx() {
        super();
        isChecked = false;
    }

    /**
     * A null jobj yields an object with no fields set. A JSONException is only logged and stops
     * copying at that key.
     */
    public FileInfoEx(JSONObject jobj){
        super();
        if(jobj != null){
            try {
                this.setSuffix(this.get(jobj, "file_type"));
                this.setWebPath(this.get(jobj, "file_url"));
                this.setUserId(this.get(jobj, "uid"));
                // A size of "2048" becomes 2048L. Non-numeric text makes Long.parseLong throw
                // NumberFormatException, which this catch does not handle, so the constructor
                // fails.
                this.setFileSize(this.getFileSize(this.get(jobj, "file_size")));
                this.setFileName(this.get(jobj, "file_name"));
                this.setUpload_time(this.get(jobj, "upload_time"));
                this.setNickname(this.get(jobj, "nickname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Null or empty text gives 0, so "" becomes 0 and "512" becomes 512.
     */
    private long getFileSize(String fileSize){
        long lg = 0;
        if(fileSize != null && !fileSize.isEmpty()){
            lg = Long.parseLong(fileSize);
        }
        return lg;
    }

    /**
     * Returns null when the key is absent or holds JSON null. Otherwise it returns getString,
     * which also renders numbers as text, so {"file_size":2048} gives "2048".
     */
    protected String get(JSONObject json, String key) throws JSONException {
        if(!json.isNull(key)){
            return json.getString(key);
        }
        else{
            return null;
        }
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }
}
