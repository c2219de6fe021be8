/*
 * Simple export choice pairing a display name with an integer sel_work_type. The no-argument
 * constructor leaves the name null and the type 0 until the setters run.
 */
package org.lanvavo.college.entity;

// 导出 类型
public class ExportType {
    String name;
    int sel_work_type;

    public String getName() {
        return name;
    }

    public ExportType() {
    }

    public ExportType(String name, int sel_work_type) {
        this.name = name;
        this.sel_work_type = sel_work_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSel_work_type() {
        return sel_work_type;
    }

    public void setSel_work_type(int sel_work_type) {
        this.sel_work_type = sel_work_type;
    }

}
