/*
 * Names a kind of kudos and stores its count and the set of user strings recorded for it.
 * KUDOS_LIKE is the name constant 'like'.
 */
package com.ixdaza.data.model;

import java.util.Set;

public class Kudos {
    public static final String KUDOS_LIKE = "like";

    private String name;
    private int count;
    private Set<String> users;



    // Getters
    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public Set<String> getUsers() {
        return users;
    }
}
