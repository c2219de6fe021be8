/*
 * Parses one work record from JSON into twelve public string fields, each read under a key of the
 * same name. Flags such as task_status, is_warning and is_overdue stay as the strings received, so
 * callers compare them as text, for example task_status equal to 1 for submitted.
 */
package org.lanvavo.college.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

public class ZxlWork  extends BaseManager{
    public String id; //工作id
    public String post_uid; // 上级user_id
    public String task_status; // 0.未提交 1.已提交
    public String do_uid; // 下级user_id
    public String start_time; // 开始时间
    public String end_time; //结束时间
    public String period_summary_val;
    public String content; // 备注信息
    public String is_warning; // 0.不提醒 1.提醒
    public String is_overdue; // 0.未过期 1.已过期
    public String create_time;
    public String finish_time; // 完成时间

    public ZxlWork(JSONObject jObj) throws RequestException {
        try {
            // A null object leaves all fields null and, unlike WorkNotice, absent values get no
            // empty-string default; a JSONException is rethrown as RequestException.
            if (jObj != null) {
                id = this.get(jObj, "id");
                post_uid = this.get(jObj, "post_uid");
                task_status = this.get(jObj, "task_status");
                do_uid = this.get(jObj, "do_uid");
                start_time = this.get(jObj, "start_time");
                end_time = this.get(jObj, "end_time");
                period_summary_val = this.get(jObj, "period_summary_val");
                content = this.get(jObj, "content");
                is_warning = this.get(jObj, "is_warning");
                is_overdue = this.get(jObj, "is_overdue");
                create_time = this.get(jObj, "create_time");
                finish_time = this.get(jObj, "finish_time");
            }
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

}
