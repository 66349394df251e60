/*
 * Callbacks the unsent-message stores use to report list changes and accepted messages.
 */
package com.ixdaza.data.stores;

import com.ixdaza.data.model.Message;

public interface UnsentMessageStoreListener {
    void onDataChanged();

    void onMessageSent(Message newMessage);
}
