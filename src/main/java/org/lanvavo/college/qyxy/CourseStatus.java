/*
 * Reads a course's id and status from one server JSON object at construction; with no setters,
 * both stay fixed afterwards.
 */
package org.lanvavo.college.qyxy;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/** A course's download status, as the server keeps it for the user. */
public class CourseStatus extends BaseManager {
    private String course_id, status;

    /**
     * get is BaseManager's reader. Any JSONException it throws is rethrown as RequestException, so
     * callers only handle the framework's request error.
     */
    public CourseStatus(JSONObject obj) throws RequestException {
        try {
            course_id = get(obj, "course_id");
            status = get(obj, "status");
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getStatus() {
        return status;
    }
}
