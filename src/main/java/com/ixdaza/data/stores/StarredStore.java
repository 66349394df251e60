package com.ixdaza.data.stores;

import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.TzListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StarredStore {
    private static final String TAG = "StarredStore";

    private static final List<TzListItem> ITEMS = new ArrayList<>();

    private static final Set<Listener> LISTENERS = new HashSet<>();

    public static void loadItems() {
    }

    /**
     * Returns a copy of the cached starred items.
     */
    public static List<TzListItem> getItems() {
        return new ArrayList<>(ITEMS);
    }

    /**
     * Only CHAT and CONVERSATION items with a non-null message are compared. Listeners get one
     * notice per match and none if nothing matches. messageId must not be null once such an item
     * exists.
     */
    public static void setMessageStarredLocally(String messageId, boolean starred) {
        for (TzListItem i : ITEMS) {
            if (i.getType() == TzListItem.Type.CHAT || i.getType() == TzListItem.Type.CONVERSATION) {
                Message iMessage = i.getMessage();
                if (iMessage != null && messageId.equals(iMessage.getId())) {
                    notifyDataChanged();
                }
            }
        }
    }

    private static void notifyDataChanged() {
        for (Listener listener : LISTENERS) {
            listener.onDataChanged();
        }
    }

    public static void addListener(Listener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    public interface Listener {
        void onDataChanged();
    }
}
