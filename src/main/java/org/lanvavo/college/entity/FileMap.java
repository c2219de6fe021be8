/*
 * LitePal record tying a local file path to its oss_path, with a file_type integer and an
 * upfileinfo string.
 */
package org.lanvavo.college.entity;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

// 本地与服务器文件对象转换
public class FileMap extends LitePalSupport {
    private int file_type;

    private String upfileinfo, local_path;

    private String oss_path;

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public String getUpfileinfo() {
        return upfileinfo;
    }

    public void setUpfileinfo(String upfileinfo) {
        this.upfileinfo = upfileinfo;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getOss_path() {
        return oss_path;
    }

    public void setOss_path(String oss_path) {
        this.oss_path = oss_path;
    }

    /**
     * Returns upfileinfo but turns an empty string into null, so callers need only one null check.
     * A null upfileinfo also yields null.
     */
    public String getImgSmallPath() {
        return TextUtils.isEmpty(upfileinfo) ? null : upfileinfo;
    }
}
