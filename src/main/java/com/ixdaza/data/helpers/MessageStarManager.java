/*
 * Tracks, in a static set, the ids of messages whose star change is pending, and tells every
 * registered listener whenever an id is added or removed. Listeners are held strongly in a static
 * set until removeListener is called. Callers query the state through isPendingStarringForId.
 */
package com.ixdaza.data.helpers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MessageStarManager {

    private static final Set<String> PENDING_STARRING = new HashSet<>();
    private static final Set<MessageStarListener> LISTENERS = new HashSet<>();

    public interface MessageStarListener {
        void onPendingStarringChanged();
    }

    public static void toggleMessageStar(String messageId, final boolean star) {

    }

    private static void addPendingStarring(String messageId) {
        // Listeners are notified even when the id was already present, because HashSet.add ignores
        // the duplicate but the notification still follows.
        PENDING_STARRING.add(messageId);
        notifyListenersPendingStarringChanged();
    }

    private static void removePendingStarring(String messageId) {
        PENDING_STARRING.remove(messageId);
        notifyListenersPendingStarringChanged();
    }

    private static void notifyListenersPendingStarringChanged() {
        Iterator<MessageStarListener> it = LISTENERS.iterator();

        while (it.hasNext()) {
            MessageStarListener listener = it.next();
            listener.onPendingStarringChanged();
        }
    }

    public static boolean isPendingStarringForId(String messageId) {
        return PENDING_STARRING.contains(messageId);
    }

    public static void addListener(MessageStarListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(MessageStarListener listener) {
        LISTENERS.remove(listener);
    }
}
