/*
 * Holds a single private id field and exposes no methods of its own.
 */
package com.ixdaza.data.model;

public class EventNotification {
    private String id;
}
