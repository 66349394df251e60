/*
 * Caches the kudos item list fetched from the server in static state and notifies registered
 * listeners. loadItems replaces the whole list on success. setMessageStarredLocally only signals
 * listeners, and getItems hands out a copy so callers cannot change the cache.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.response.KudosListResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StarredStore {
    private static final String TAG = "StarredStore";

    private static final List<TzListItem> ITEMS = new ArrayList<>();

    private static final Set<Listener> LISTENERS = new HashSet<>();

    /**
     * Loads the messages the signed-in user gave kudos to. Listeners are told on failure too, so a
     * pull spinner stops.
     */
    public static void loadItems(Context context) {
        final Context applicationContext = context.getApplicationContext();
        Api.loadApiData(context, Api.getService(context).kudosList(), new Api.LoadDataCallback<KudosListResponse>() {
            @Override
            public void onLoadDone(ApiResult<KudosListResponse> result) {
                if (result.isOk()) {
                    // On success the old items are all dropped before the new ones are added; on
                    // failure they stay.
                    ITEMS.clear();
                    ITEMS.addAll(result.getData().getItems());
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }
                notifyDataChanged();
            }
        });
    }

    /**
     * Returns a copy, so later loads do not change a list a caller already holds.
     */
    public static List<TzListItem> getItems() {
        return new ArrayList<>(ITEMS);
    }

    /**
     * Scans only CHAT and CONVERSATION items whose message id equals messageId and sends
     * onDataChanged once per match, so repeated matches give several calls. The list itself is not
     * changed, and messageId must not be null.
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
        // The set is iterated directly, so listeners must not register or unregister inside
        // onDataChanged.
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
