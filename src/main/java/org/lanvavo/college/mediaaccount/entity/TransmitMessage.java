/*
 * Holds the fields of a forwarded article and converts them to and from the JSON kept in a chat
 * message's extra. The sender uses the no-argument constructor, fills the object through the
 * setters, then serialises it; the receiver parses an extra with the String constructor.
 */
package org.lanvavo.college.mediaaccount.entity;

import com.google.gson.Gson;

/**
 * A media article forwarded into a chat: the chat message's extra holds it as JSON (written with
 * Gson, read back through the String constructor).
 */
public class TransmitMessage {
    private String content;
    private String title;
    private String imgUrl;
    private String articleid;
    /**
     * The underscored names must stay as they are because Gson maps fields to JSON keys by name.
     */
    private String media_type;
    private String source_type;

    public TransmitMessage() {
    }

    /**
     * Gson always returns a new object, so its fields are copied here one by one; a field added to
     * the class must also be copied here or it is lost on reading. A null or empty string gives
     * null from Gson and leaves every field null; malformed JSON throws Gson's JsonSyntaxException
     * out of the constructor.
     */
    public TransmitMessage(String json) {
        TransmitMessage m = new Gson().fromJson(json, TransmitMessage.class);
        if (m != null) {
            content = m.content;
            title = m.title;
            imgUrl = m.imgUrl;
            articleid = m.articleid;
            media_type = m.media_type;
            source_type = m.source_type;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }
}
