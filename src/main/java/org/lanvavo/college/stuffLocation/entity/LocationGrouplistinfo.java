/*
 * A plain holder whose fields Gson fills by matching JSON keys to field names; the getters only
 * return them, and any key absent from the JSON leaves its field null.
 */
package org.lanvavo.college.stuffLocation.entity;

/**
 * A staff location group (the people whose locations are shared in it), as the location server
 * answers it: read by gson.
 */
public class LocationGrouplistinfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
