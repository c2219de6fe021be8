/*
 * Plain holder pairing a max_time string with an integer maxid.
 */
package org.lanvavo.college.entity;

public class WorkMaxInfo {
    public String max_time;
    public int maxid;
}
