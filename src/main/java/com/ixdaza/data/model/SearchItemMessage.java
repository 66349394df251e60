/*
 * A message search hit: the Message plus its Conversation, with the user kept as a plain String
 * rather than a User object.
 */
package com.ixdaza.data.model;

public class SearchItemMessage extends SearchItem {
    private Message message;
    private String user;
    private Conversation conversation;



    // Getters
    public String getUser() {
        return user;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Message getMessage() {
        return message;
    }
}
