/*
 * One entry in a list whose Type says which of the user and message, conversation or event fields
 * apply. getType turns a null type into UNKNOWN, including when Gson could not match the JSON
 * value to a constant. toString prints every field.
 */
package com.ixdaza.data.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class TzListItem {
    private Type type;
    private String userId;
    private Message message;
    private Conversation conversation;
    private Event event;



    // Getters
    public Type getType() {
        return type != null ? type : Type.UNKNOWN;
    }

    public String getUserId() {
        return userId;
    }

    @Nullable
    public Message getMessage() {
        return message;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Event getEvent() {
        return event;
    }



    @Override
    public String toString() {
        // Reads the raw type field, so a missing type prints as 'null' here even though getType
        // reports UNKNOWN.
        return "TzListItem{" +
                "type=" + type +
                ", userId='" + userId + '\'' +
                ", message=" + message +
                ", conversation=" + conversation +
                ", event=" + event +
                '}';
    }

    // Enums
    public enum Type {
        @SerializedName("chat")
        CHAT,
        @SerializedName("conversation")
        CONVERSATION,
        @SerializedName("event")
        EVENT,
        @SerializedName("event_notification")
        EVENT_NOTIFICATION,
        /**
         * Has no lowercase SerializedName; getType returns it whenever the field is null.
         */
        UNKNOWN
    }
}
