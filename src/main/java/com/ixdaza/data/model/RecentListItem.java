/*
 * One entry in a recent list. Type labels the entry, and the user, conversation, event and group
 * fields hold its data. Nothing here checks that the filled field matches the Type.
 */
package com.ixdaza.data.model;

import com.google.gson.annotations.SerializedName;

public class RecentListItem {
    private Type type;
    private User user;
    private Conversation conversation;
    private Event event;
    private Group group;



    // Getters
    public Type getType() {
        return type;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public User getUser() {
        return user;
    }

    public Event getEvent() {
        return event;
    }

    public Group getGroup() {
        return group;
    }



    // Enums
    public enum Type {
        @SerializedName("conversation")
        CONVERSATION("conversation"),
        @SerializedName("chat")
        CHAT("chat"),
        @SerializedName("event")
        EVENT("event"),
        @SerializedName("group")
        GROUP("group");

        /**
         * Holds the same lowercase word as the constant's SerializedName; getType and toString
         * both return it, e.g. CHAT gives 'chat'.
         */
        private String type;

        Type(String s) {
            this.type = s;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
