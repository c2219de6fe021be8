/*
 * Converts a small message payload to and from JSON with Gson; the field names `locationid`,
 * `title` and `isReceipt` become the JSON keys.
 */
package org.lanvavo.college.stuffLocation.entity;

import com.google.gson.Gson;

public class GroupMessage {

    private String locationid;
    private String title;
    private String isReceipt;

    /**
     * Parses a JSON string back into a `GroupMessage`; keys missing from the input leave their
     * fields null.
     */
    public static GroupMessage groupMessage(String str){
        return new Gson().fromJson(str,GroupMessage.class);
    }

    /**
     * The two-argument form always marks the receipt as "N". For example, ("7", "t") gives a JSON
     * object with locationid "7", title "t" and isReceipt "N".
     */
    public static String toJson(String locationid,String title){
        GroupMessage groupMessage = new GroupMessage();
        groupMessage.setLocationid(locationid);
        groupMessage.setTitle(title);
        groupMessage.setIsReceipt("N");
        return new Gson().toJson(groupMessage,GroupMessage.class);
    }

    /**
     * Same as the two-argument form, but the receipt value is passed through unchanged.
     */
    public static String toJson(String locationid,String title,String isReceipt){
        GroupMessage groupMessage = new GroupMessage();
        groupMessage.setLocationid(locationid);
        groupMessage.setTitle(title);
        groupMessage.setIsReceipt(isReceipt);
        return new Gson().toJson(groupMessage,GroupMessage.class);
    }

    public GroupMessage(){

    }


    public String getIsReceipt() {
        return isReceipt;
    }

    public void setIsReceipt(String isReceipt) {
        this.isReceipt = isReceipt;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
