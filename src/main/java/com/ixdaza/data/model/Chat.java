/*
 * Pairs a user id with a single Message, both exposed only through getters.
 */
package com.ixdaza.data.model;

public class Chat {
    private String userId;
    private Message message;



    // Getters
    public String getUserId() {
        return this.userId;
    }

    public Message getMessage() {
        return this.message;
    }

}
