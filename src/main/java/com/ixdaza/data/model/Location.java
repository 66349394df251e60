/*
 * Holds a location's id, name and insertion date; User points to a location through getLocationId.
 */
package com.ixdaza.data.model;

import java.util.Date;

public class Location {
    private String id, name;
    private Date inserted;



    // Getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getInserted() {
        return inserted;
    }
}
