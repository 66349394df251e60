/*
 * Records a guest by id, together with that guest's ConfirmationState and the Date it last
 * changed; Event keeps a list of these.
 */
package com.ixdaza.data.model;

import java.util.Date;

public class EventGuest {
    private String id;
    private Event.ConfirmationState confirmationState;
    private Date lastConfirmationStateChange;



    // Getters
    public String getId() {
        return id;
    }

    public Event.ConfirmationState getConfirmationState() {
        return confirmationState;
    }

    public Date getLastConfirmationStateChange() {
        return lastConfirmationStateChange;
    }
}
