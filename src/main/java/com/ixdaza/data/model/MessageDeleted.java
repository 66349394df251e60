/*
 * Records who deleted a message and when; Message.getDeletedAsString formats both values.
 */
package com.ixdaza.data.model;

import java.util.Date;

public class MessageDeleted {
    private String userId;
    private Date ts;



    //Getters
    public Date getTs() {
        return ts;
    }

    public String getUserId() {
        return userId;
    }
}
