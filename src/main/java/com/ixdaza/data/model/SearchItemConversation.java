/*
 * Wraps a single Conversation as a search hit through the SearchItem base.
 */
package com.ixdaza.data.model;

public class SearchItemConversation extends SearchItem {
    private Conversation conversation;



    // Getters
    public Conversation getConversation() {
        return conversation;
    }
}
