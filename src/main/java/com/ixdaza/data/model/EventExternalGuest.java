/*
 * Records a guest known only by name, the ConfirmationState of their reply and when that reply
 * last changed. Unlike EventGuest, it has no id.
 */
package com.ixdaza.data.model;

import java.util.Date;

public class EventExternalGuest {
    private String name;
    private Event.ConfirmationState confirmationState;
    private Date lastConfirmationStateChange;



    // Getters
    public String getName() {
        return name;
    }

    public Event.ConfirmationState getConfirmationState() {
        return confirmationState;
    }

    public Date getLastConfirmationStateChange() {
        return lastConfirmationStateChange;
    }
}
