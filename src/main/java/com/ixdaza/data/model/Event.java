/*
 * Models a calendar event: its start and end, the all-day, private, read-only, restricted and
 * rejected flags, an optional resource id and a guest list. ConfirmationState is shared with
 * EventGuest and EventExternalGuest to record each guest's reply. getTimeRangeAsString renders the
 * span through Utils.formatDateTime using the caller's Context.
 */
package com.ixdaza.data.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixdaza.system.Utils;

import java.util.Date;
import java.util.List;

public class Event {
    private String id, agenda, name, color;
    private Date start, end, inserted, updated;
    private boolean isAllDay, isPrivate, isReadonly, isRestricted, isRejected;
    private String resourceId;
    /**
     * Each EventGuest holds a guest id together with that guest's ConfirmationState.
     */
    private List<EventGuest> guests;



    // Getters
    public String getId() {
        return id;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getColor() {
        return color;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public Date getInserted() {
        return inserted;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getResourceId() {
        return resourceId;
    }

    public boolean isReadonly() {
        return isReadonly;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public boolean isRejected() {
        return isRejected;
    }

    public String getName() {
        return name;
    }

    public String getAgenda() {
        return agenda;
    }

    public List<EventGuest> getGuests() {
        return guests;
    }



    // Convenience
    public String getTimeRangeAsString(Context context) {
        return Utils.formatDateTime(context, start) + " - " + Utils.formatDateTime(context, end);
    }



    // Enums
    public enum ConfirmationState {
        /**
         * Each constant stores the same lowercase word as its SerializedName, so the JSON form and
         * the toString form agree, e.g. MAYBE maps to 'maybe'.
         */
        @SerializedName("unconfirmed") UNCONFIRMED("unconfirmed"),
        @SerializedName("confirmed")   CONFIRMED("confirmed"),
        @SerializedName("maybe")       MAYBE("maybe"),
        @SerializedName("no")          NO("no");

        private String state;

        ConfirmationState(String state) {
            this.state = state;
        }

        /**
         * Replaces the default enum name, so string concatenation produces 'unconfirmed' rather
         * than 'UNCONFIRMED'.
         */
        @Override
        public String toString() {
            return state;
        }
    }
}
