// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging).
// A received data message: who sent it and its key/value data, built by whoever delivers it.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /** A data message from sender {@code from} carrying {@code data}, as FCM delivers it. */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(
                data != null ? new HashMap<>(data) : new HashMap<String, String>());
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Only upstream and deleted-messages events carry a type; a plain data message has none. */
    public String getMessageType() {
        return null;
    }
}
