/*
 * Presence of a user: a status, the last activity time, an id and a return date. Each Status
 * constant carries a color resource id, which getStatusColor resolves through the Context's
 * resources.
 */
package com.ixdaza.data.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ixdaza.R;

import java.util.Date;

public class UserStatus {
    private Status status;
    private Date lastActivity;
    private String id;
    private Date returnDate;



    // Getters
    public String getId() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusColor(Context context) {
        // Returns a resolved color int, not the resource id. A null status throws
        // NullPointerException.
        return context.getResources().getColor(status.colorResId);
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public Date getReturnDate() {
        return returnDate;
    }



    // Enums
    public enum Status {
        /**
         * Gson matches the mixed-case 'notAvailable' exactly, alongside the lowercase 'online',
         * 'vacation' and 'offline'.
         */
        @SerializedName("online")
        ONLINE(R.color.color_user_status_online),
        @SerializedName("notAvailable")
        NOT_AVAILABLE(R.color.color_user_status_notavailable),
        @SerializedName("vacation")
        VACATION(R.color.color_user_status_vacation),
        @SerializedName("offline")
        OFFLINE(R.color.color_user_status_offline);

        private final int colorResId;

        Status(int colorResId) {
            this.colorResId = colorResId;
        }
    }

}
