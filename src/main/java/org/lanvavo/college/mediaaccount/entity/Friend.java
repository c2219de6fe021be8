/*
 * Plain holder with no setters; Gson fills the three private fields by name, and a getter returns
 * null when the JSON lacked that key.
 */
package org.lanvavo.college.mediaaccount.entity;

/** A user the media account can remind (@) when forwarding; read by Gson from the friend list. */
public class Friend {
    private String uid;
    private String nickname;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
