/*
 * Plain holder of a resource's id and name; with no setters or constructor arguments, its fields
 * can only be set reflectively, as a JSON parser does.
 */
package com.ixdaza.data.model;

/**
 * Id and name only. An event names its resource by id; the calendar sync writes the name as the
 * event's location.
 */
public class Resource {
    private String id, name;



    // Getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
