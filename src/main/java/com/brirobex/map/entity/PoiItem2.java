/*
 * Holds one map point as a LatLonPoint location plus a title and a snippet string. The constructor
 * sets all three, and the setters can replace them later. The getters return the stored references
 * unchanged, and no field is checked for null.
 */
package com.brirobex.map.entity;

import com.amap.api.services.core.LatLonPoint;

import xtom.frame.BaseManager;

public class PoiItem2 extends BaseManager {

    private LatLonPoint location;
    private String title;
    private String snippet;

    public PoiItem2(LatLonPoint location, String title, String snippet) {
        super();
        this.location = location;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLocation() {
        return location;
    }

    public void setLocation(LatLonPoint location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

}
