/*
 * Describes a conversation thread: its subject, visible number, active or archived status,
 * timestamps and the user and group ids it is addressed to. Implements Serializable so instances
 * can go through Java serialization. Two helpers turn the inserted and updated dates into relative
 * time text through Utils.formatRelativeTime.
 */
package com.ixdaza.data.model;

import com.google.gson.annotations.SerializedName;
import com.ixdaza.system.Utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class Conversation implements Serializable {
    private String id, subject;
    private boolean isAnnouncement, inLater;
    private int visibleId;
    private Status status;
    private Date inserted, updated;

    /**
     * Recipients are kept as sets of id strings, so the same user or group appears at most once.
     */
    private Set<String> userRecipients;
    private Set<String> groupRecipients;



    // Getters
    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isAnnouncement() {
        return isAnnouncement;
    }

    public int getVisibleId() {
        return visibleId;
    }

    public Status getStatus() {
        return status;
    }

    public Date getInserted() {
        return inserted;
    }

    /**
     * The raw Date stays available from getInserted, and this returns only its relative rendering.
     */
    public CharSequence getInsertedAsString() {
        return Utils.formatRelativeTime(inserted);
    }

    public Date getUpdated() {
        return updated;
    }

    public CharSequence getUpdatedAsString() {
        return Utils.formatRelativeTime(updated);
    }

    public boolean isInLater() {
        return inLater;
    }

    public Set<String> getGroupRecipients() {
        return groupRecipients;
    }

    public Set<String> getUserRecipients() {
        return userRecipients;
    }



    // Enums
    public enum Status {
        /**
         * SerializedName maps the lowercase JSON values 'active' and 'archived' onto these
         * constants.
         */
        @SerializedName("active")
        ACTIVE,
        @SerializedName("archived")
        ARCHIVED
    }
}
