/*
 * Carries a type code, a work count and the latest work text in one object, set together by the
 * constructor and each changeable afterwards through its setter.
 */
package org.lanvavo.college.entity;

/**
 * 工作类型改变和 通知工作页面 数据改变
 */

public class WorkStoreEvent {
    private int type;
    private int workNum;
    private String last_work_str;

    public WorkStoreEvent(int type, int workNum,String last_work_str) {
        this.type = type;
        this.workNum = workNum;
        this.last_work_str = last_work_str;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWorkNum() {
        return workNum;
    }

    public void setWorkNum(int workNum) {
        this.workNum = workNum;
    }

    public String getLast_work_str() {
        return last_work_str;
    }

    public void setLast_work_str(String last_work_str) {
        this.last_work_str = last_work_str;
    }
}
