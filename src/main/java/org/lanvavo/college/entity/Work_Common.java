/*
 * Holds a work id with the time used to sort it, its category, filing state and local creation
 * time.
 */
package org.lanvavo.college.entity;

import xtom.frame.BaseManager;

/**
 * 记录收到工作或者回复的id和时间 对列表排序
 */

public class Work_Common extends BaseManager {
    public int id;
    public String sort_time;
    public String category; // 消息类型:工作类消息(做的工作、跟随工作):3:系统日程
    public int is_filed;  // 是否归档,0,未归档;1,已归档;
    public long local_create_time;

    /**
     * Compares the first ten characters of both sort_time values; a null or shorter string throws.
     */
    public boolean samedata(Work_Common work) {
        CharSequence date = work.sort_time.subSequence(0, 10);
        return sort_time.subSequence(0, 10).equals(date);
    }
}
