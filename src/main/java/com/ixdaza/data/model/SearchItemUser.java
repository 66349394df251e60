/*
 * Wraps a single User as a search hit through the SearchItem base.
 */
package com.ixdaza.data.model;

public class SearchItemUser extends SearchItem {
    private User user;



    // Getters
    public User getUser() {
        return user;
    }
}
