/*
 * Reads six course counts, one under each key from "one" to "six", out of a server JSON object
 * into int fields; the getters return them unchanged, and nothing writes to them after the
 * constructor.
 */
package org.lanvavo.college.schoolCollege.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;

/** How many courses each of the six college types holds; the type list marks a type whose count grew. */
public class CollegeTypeNum extends BaseManager {
    private int one, two, three, four, five, six;

    /**
     * A failed read becomes a RequestException, so no object is handed out with only some of its
     * counts set.
     */
    public CollegeTypeNum(JSONObject obj) throws RequestException {
        try {
            one = getInt(obj, "one");
            two = getInt(obj, "two");
            three = getInt(obj, "three");
            four = getInt(obj, "four");
            five = getInt(obj, "five");
            six = getInt(obj, "six");
        } catch (JSONException e) {
            throw new RequestException(e);
        }
    }

    public int getOne() {
        return one;
    }

    public int getTwo() {
        return two;
    }

    public int getThree() {
        return three;
    }

    public int getFour() {
        return four;
    }

    public int getFive() {
        return five;
    }

    public int getSix() {
        return six;
    }
}
