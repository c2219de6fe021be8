/*
 * Stores outgoing work data through LitePal, which maps the private fields to table columns and
 * supplies save and query methods via LitePalSupport. The class holds the copy and approval
 * recipient lists, uploaded image and voice references, a local path and a local creation time as
 * a long, and exposes each through a getter and setter pair.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class WorkSendingInfo extends LitePalSupport {
    private String ccUsers;
    private String approveUsers;
    private long local_create_time;
    private String upimages;
    private String voice_up;
    private String localpath;

    public String getUpimages() {
        return upimages;
    }

    public void setUpimages(String upimages) {
        this.upimages = upimages;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public long getLocal_create_time() {
        return local_create_time;
    }

    public void setLocal_create_time(long local_create_time) {
        this.local_create_time = local_create_time;
    }

    public String getCcUsers() {
        return ccUsers;
    }

    public void setCcUsers(String ccUsers) {
        this.ccUsers = ccUsers;
    }

    public String getVoice_up() {
        return voice_up;
    }

    public void setVoice_up(String voice_up) {
        this.voice_up = voice_up;
    }

    public String getApproveUsers() {
        return approveUsers;
    }

    public void setApproveUsers(String approveUsers) {
        this.approveUsers = approveUsers;
    }
}
