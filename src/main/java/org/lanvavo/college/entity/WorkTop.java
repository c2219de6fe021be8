/*
 * Holds a work id, its category and an expiry time, all ints that the constructor sets together.
 */
package org.lanvavo.college.entity;

import xtom.frame.BaseManager;

/**
 * 去顶实体
 */

public class WorkTop extends BaseManager {
    public int id = 0;
    public int category = 0; //0:未去顶，工作类型：1：安排 2：跟随 3:日程

    public int time = 0; // 到期时间

    public WorkTop(int id, int type, int time) {
        this.id = id;
        this.category = type;
        this.time = time;
    }

}
