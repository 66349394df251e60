/*
 * Wraps a single Event as a search hit through the SearchItem base.
 */
package com.ixdaza.data.model;

public class SearchItemEvent extends SearchItem {
    private Event event;



    // Getters
    public Event getEvent() {
        return event;
    }
}
