/*
 * Carries the paging numbers count, skip, take and returned as plain ints; the class does no
 * arithmetic on them.
 */
package com.ixdaza.data.model;

public class Pagination {
    private int count, skip, take, returned;



    // Getters
    public int getCount() {
        return count;
    }

    public int getSkip() {
        return skip;
    }

    public int getTake() {
        return take;
    }

    public int getReturned() {
        return returned;
    }
}
