/*
 * LitePal-stored row holding a single contactInfo string, set and read through its accessors.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class ChangedPb extends LitePalSupport {
    private String contactInfo;

    public void setContactInfo(String cacheValue){
        this.contactInfo = cacheValue;
    }

    public String getContactInfo(){
        return contactInfo;
    }
}
