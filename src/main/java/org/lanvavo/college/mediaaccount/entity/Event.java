/*
 * Carries three independent boolean flags with no logic of its own; the empty constructor leaves
 * all three false.
 */
package org.lanvavo.college.mediaaccount.entity;

public class Event {
    boolean isRefreshHead;
    boolean isTop;
    boolean isRefreshData;

    public Event() {

    }

    /**
     * Argument order is head, data, top, which differs from the field order, so swapping the last
     * two arguments sets the wrong flags.
     */
    public Event(boolean isRefreshHead, boolean isRefreshData, boolean isTop) {
        this.isRefreshHead = isRefreshHead;
        this.isTop = isTop;
        this.isRefreshData = isRefreshData;
    }

    public boolean isRefreshData() {
        return isRefreshData;
    }

    public void setRefreshData(boolean refreshData) {
        isRefreshData = refreshData;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isRefreshHead() {
        return isRefreshHead;
    }

    public void setRefreshHead(boolean refreshHead) {
        isRefreshHead = refreshHead;
    }
}
