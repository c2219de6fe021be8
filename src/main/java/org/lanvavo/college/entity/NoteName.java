/*
 * Pairs a uid and a nickname, both fixed at construction, with a note_name that setnote_name can
 * change later; nothing from the BaseManager superclass is used here.
 */
package org.lanvavo.college.entity;

import xtom.frame.BaseManager;

public class NoteName extends BaseManager {
    private String uid;
    private String nickname;
    private String note_name;
    
    public NoteName(String uid, String nickname, String note_name) {
        this.uid = uid;
        this.nickname = nickname;
        this.note_name = note_name;
    }
    
    public String getuid(){
        return uid;
    }
    public String getnickname(){
        return nickname;
    }
    public String getnote_name(){
        return note_name;
    }
    public void setnote_name(String note_name){
        this.note_name = note_name;
    }
}
