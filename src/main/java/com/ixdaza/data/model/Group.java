/*
 * Describes a group: its name, creator, timestamps, visibility, status, a membership flag, member
 * ids, and counts of members and conversations. getVisibilityAsString maps Visibility to localized
 * resource strings and logs through L when no case matches. compareTo orders groups by name,
 * ignoring case.
 */
package com.ixdaza.data.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixdaza.R;
import com.ixdaza.system.L;
import com.ixdaza.system.Utils;

import java.util.Date;
import java.util.Set;

public class Group implements Comparable<Group> {
    private static final String TAG = "Group";
    private String id, name, createdById;
    private Date inserted, updated;
    private Visibility visibility;
    private Status status;
    private boolean isMember;
    /**
     * The all, active and archived conversation counts are stored separately, and nothing here
     * checks that they add up.
     */
    private int countOfMembers, countOfConversationsAll, countOfConversationsActive, countOfConversationsArchived;
    private Set<String> members;



    // Getters
    public String getId() {
        return id;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    /**
     * A null visibility makes the switch throw NullPointerException before any case runs, so only
     * a non-null value without a case reaches default.
     */
    public String getVisibilityAsString(Context context) {
        switch (visibility) {
            case PUBLIC:
                return context.getString(R.string.group_visibility_public);
            case RESTRICTED:
                return context.getString(R.string.group_visibility_restricted);
            case PRIVATE:
                return context.getString(R.string.group_visibility_private);
            // Logs a newly created Exception so the log entry carries a stack trace, then returns
            // fixed English text instead of a resource string.
            default:
                L.e(TAG, "Unknown visibility", new Exception());
                return "Unknown group visibility";
        }
    }

    public String getName() {
        return name;
    }

    public Date getInserted() {
        return inserted;
    }

    public Date getUpdated() {
        return updated;
    }

    public CharSequence getInsertedAsString() {
        return Utils.formatRelativeTime(inserted);
    }

    public String getCreatedById() {
        return createdById;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isMember() {
        return isMember;
    }

    public int getCountOfMembers() {
        return countOfMembers;
    }

    public int getCountOfConversationsAll() {
        return countOfConversationsAll;
    }

    public int getCountOfConversationsActive() {
        return countOfConversationsActive;
    }

    public int getCountOfConversationsArchived() {
        return countOfConversationsArchived;
    }

    public Set<String> getMembers() {
        return members;
    }



    // Compare
    @Override
    public int compareTo(Group o) {
        // Comparison ignores case, e.g. 'alpha' sorts before 'Beta', and 'Team' and 'team' compare
        // as equal. A null name on either side throws NullPointerException.
        return this.name.compareToIgnoreCase(o.name);
    }



    // Enums
    public enum Visibility {
        /**
         * Gson reads and writes these constants as 'public', 'restricted' and 'private'.
         */
        @SerializedName("public")
        PUBLIC,
        @SerializedName("restricted")
        RESTRICTED,
        @SerializedName("private")
        PRIVATE
    }

    /**
     * Uses the same 'active' and 'archived' names as Conversation.Status, but it is a separate
     * enum, so values cannot be assigned across the two.
     */
    public enum Status {
        @SerializedName("active")
        ACTIVE,
        @SerializedName("archived")
        ARCHIVED
    }
}
