/*
 * Stores a transcribed text against a web path as a LitePal model, so each saved instance becomes
 * a row whose columns are these two fields.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class VoiceTextMap extends LitePalSupport {
    private String tran_text;
    private String webpath;

    public String getTran_text() {
        return tran_text;
    }

    public void setTran_text(String tran_text) {
        this.tran_text = tran_text;
    }

    public String getWebpath() {
        return webpath;
    }

    public void setWebpath(String webpath) {
        this.webpath = webpath;
    }
}
