/*
 * Represents one reply to a work item, parsed from JSON whose keys differ from the field names, or
 * built directly from values already at hand. Text, face, image and voice replies share one shape,
 * with reply_type and face_type telling them apart. Fields are private and read through getters;
 * only notename can be changed after construction.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/**
 * 回复实体类
 */

public class WorkReply extends BaseManager {
    private String id;
    private String work_id;
    private String client_id;

    private String reply_type; // 回复内容类型, 0,文本, 1,表情, 2,图片, 3,语音,
    private String face_type; // 表情类型, 0,大便, 1,喜欢,
    private String content; // 内容
    private String duration; // 持续时间 ,语音持续时间
    private String audiourl; // 语音地址
    private String imgurl; // 图片地址
    private String imgurlbig; // 大图地址
    private String district_name; // 题图发出的大概位置或者地址
    private String regdate; // 回复日期.
    private String nickname; // 用户昵称
    private String avatar; // 用户头像地址
    private String usercode; // 用户名称
    private String lat; // 语音或图片发出地方的纬度
    private String lng; // 语音或图片发出地方的经度
    private String notename;//语音备注
    private int imgurl_w; // 图片宽度
    private int imgurl_h; // 图片高度

    /**
     * A null object leaves every field at its default; a JSONException from any read is rethrown
     * wrapped in RequestException.
     */
    public WorkReply(JSONObject jObj) throws RequestException {
        if (jObj != null) {
            try {
                id = this.get(jObj, "id");
                // Several server keys map to renamed fields: task_id to work_id, uid to client_id,
                // news_type to reply_type, news_status to face_type, audio, image and image_large
                // to the URL fields, location to district_name, create_time to regdate, and width
                // and height to the image size.
                work_id = this.get(jObj, "task_id"); // task_id
                client_id = this.get(jObj, "uid");
                reply_type = this.get(jObj, "news_type"); // 回复内容类型, 0,文本, 1,表情,
                face_type = this.get(jObj, "news_status"); // 表情类型, 0,大便, 1,喜欢,

                content = this.get(jObj, "content");
                duration = this.get(jObj, "duration");
                audiourl = this.get(jObj, "audio");
                imgurl = this.get(jObj, "image");
                imgurlbig = this.get(jObj, "image_large");
                district_name = this.get(jObj, "location");
                regdate = this.get(jObj, "create_time");
                nickname = this.get(jObj, "nickname");
                avatar = this.get(jObj, "avatar");
                usercode = this.get(jObj, "usercode");
                lat = this.get(jObj, "lat");
                lng = this.get(jObj, "lng");
                imgurl_w = this.getInt(jObj, "width");
                imgurl_h = this.getInt(jObj, "height");

                // notename is not set here; it stays null until setnotename is called.
                log_i(this.toString());
            } catch (JSONException e) {
	            throw new RequestException(e);
            }

        }
    }

    /**
     * Builds a reply from values already at hand; id, work_id, reply_type, usercode and notename
     * are not set and remain null.
     */
    public WorkReply(String face_type, String content, String duration, String audiourl, String imgurl, String imgurlbig, String district_name, String regdate, String nickname, String avatar, String clientid, String lat, String lng, int imgurl_w, int imgurl_h) {
        this.face_type = face_type;
        this.content = content;
        this.duration = duration;
        this.audiourl = audiourl;
        this.imgurl = imgurl;
        this.imgurlbig = imgurlbig;
        this.district_name = district_name;
        this.regdate = regdate;
        this.nickname = nickname;
        this.avatar = avatar;
        this.client_id = clientid;
        this.lat = lat;
        this.lng = lng;
        this.imgurl_w = imgurl_w;
        this.imgurl_h = imgurl_h;
    }

    @Override
    public String toString() {
        // Reports only id and work_id, the form logged after JSON parsing.
        return "WorkReply [id=" + id + ",work_id =" + work_id+ "]";
    }

    public String getId() {
        return id;
    }

    public String getWork_id() {
        return work_id;
    }

    public String getClient_id() {
        return client_id;
    }


    public String getReply_type() {
        return reply_type;
    }

    public String getFace_type() {
        return face_type;
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getImgurlbig() {
        return imgurlbig;
    }

    public String getDistrict_name() {
        return district_name;
    }


    public String getRegdate() {
        return regdate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
    public String getUsercode() {
        return usercode;
    }



    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public int getimage_w() {
        return imgurl_w;
    }
    public int getimage_h() {
        return imgurl_h;
    }


    public String getnotename() {
        return notename;
    }

    /**
     * The only mutator on this class; it sets the note returned by getnotename.
     */
    public void setnotename(String unread_count) {
        this.notename = unread_count;
    }

}
