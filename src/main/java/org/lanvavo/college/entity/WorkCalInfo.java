package org.lanvavo.college.entity;

import java.util.ArrayList;

/**
 * 每月工作日历  的工作信息
 */

 public class WorkCalInfo {
    /**
     * month and oneday are plain strings with no format enforced here; calendar_works may be null
     * until assigned.
     */
    public String     month;  //月份
    public String     oneday; //月的某一天
    public ArrayList<Work_Common> calendar_works; //对应的工作项
}
