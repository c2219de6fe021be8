/*
 * A second LitePal table with the same single contactInfo string column as ChangedPb, stored
 * separately.
 */
package org.lanvavo.college.entity;

import org.litepal.crud.LitePalSupport;

public class ChangedPb2 extends LitePalSupport {
    private String contactInfo;

    public void setContactInfo(String cacheValue){
        this.contactInfo = cacheValue;
    }

    public String getContactInfo(){
        return contactInfo;
    }
}
