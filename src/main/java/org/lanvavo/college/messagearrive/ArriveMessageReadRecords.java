/*
 * LitePal row storing one arrival id whose detail has already been requested, looked up by
 * arriveid.
 */
package org.lanvavo.college.messagearrive;

import org.litepal.crud.LitePalSupport;

public class ArriveMessageReadRecords extends LitePalSupport {

    private String arriveid;

    public String getArriveid() {
        return arriveid;
    }

    public void setArriveid(String arriveid) {
        this.arriveid = arriveid;
    }
}
