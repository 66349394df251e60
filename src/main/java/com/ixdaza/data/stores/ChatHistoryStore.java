/*
 * Static, process-wide cache of one chat's message history, keyed by the user id it was loaded
 * for. loadData fetches the first page from the API and, on success, replaces the message list,
 * the id index, pagination, read marker and in-later flag before notifying listeners. Listeners
 * register with the user id they watch, and each notify call reaches only those whose id matches.
 * likeMessage and refreshDataIfListening reload through loadData, so every state change goes
 * through that one path.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Kudos;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.ChatHistoryResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class ChatHistoryStore {


    private static final String TAG = "ChatHistoryStore";
    private static String actualUserId;
    /**
     * Messages in the order the server returned them; ITEM_MAP indexes the same objects by id, and
     * loadData rebuilds both together.
     */
    private static final List<Message> ITEMS = new ArrayList<>();
    private static final Map<String, Message> ITEM_MAP = new HashMap<>();
    /**
     * Maps each listener to the one user id it watches; registering the same listener again
     * replaces its id.
     */
    private static final Map<HistoryStoreListener, String> LISTENERS = new HashMap<>();
    private static Pagination lastPagination = null;
    private static String lastUserId = null;
    private static int lastReadTs;
    private static boolean lastInLater;


    /**
     * Always requests from offset 0, so a call with take 20 asks for chatHistory(userId, 0, 20)
     * and replaces the whole cache rather than appending.
     */
    public static void loadData(final Context context, final String userId, int take) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService service = Api.getService(context);
        Call<ChatHistoryResponse> call = service.chatHistory(userId, 0, take);
        Api.loadApiData(context, call, new Api.LoadDataCallback<ChatHistoryResponse>() {
            @Override
            public void onLoadDone(ApiResult<ChatHistoryResponse> result) {
                if (result.isOk()) {
                    // State changes only on success, so a failed load leaves the previous user's
                    // messages and pagination in place.
                    actualUserId = userId;
                    ITEMS.clear();
                    ITEMS.addAll(result.getData().getMessages());
                    ITEM_MAP.clear();
                    for (Message item : ITEMS) {
                        ITEM_MAP.put(item.getId(), item);
                    }
                    lastPagination = result.getData().getPagination();
                    lastReadTs = result.getData().getReadTs();
                    lastInLater = result.getData().isInLater();
                    lastUserId = userId;
                    notifyDataChanged(userId);
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    // Only listeners registered for this user id hear about the failure.
                    notifyLoadingFailed(userId);
                }
            }
        });
    }

    /**
     * Needs a prior successful load, since lastUserId is set only there; it reloads that user from
     * offset 0, reusing the take from the stored pagination.
     */
    public static void refreshDataIfListening(final Context context) {
        if(LISTENERS.size() > 0 && lastUserId != null) {
            loadData(context, lastUserId, lastPagination.getTake());
        }
    }

    /**
     * After a like kudos is added, the store reloads only if the liked message belongs to the chat
     * currently cached; otherwise nothing local changes.
     */
    public static void likeMessage(final Context context, String itemId, final String userId) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService service = Api.getService(applicationContext);
        Call<BaseResponse> call = service.kudosAdd(Kudos.KUDOS_LIKE, itemId);
        Api.loadApiData(applicationContext, call, new Api.LoadDataCallback<BaseResponse>() {
            @Override
            public void onLoadDone(ApiResult<BaseResponse> result) {
                if (result.isOk()) {
                    if (userId.equals(actualUserId)) {
                        refreshDataIfListening(applicationContext);
                    }
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    notifyLoadingFailed(userId);
                }
            }
        });
    }

    public static Pagination getLastPagination() {
        return lastPagination;
    }


    public static List<Message> getMessages() {
        // Returns a copy, so callers can change their list without touching the cache.
        return new ArrayList<>(ITEMS);
    }

    public static Message getMessage(String id) {
        return ITEM_MAP.get(id);
    }

    public static int getLastReadTs() {
        return lastReadTs;
    }

    public static boolean getLastInLater() {
        return lastInLater;
    }

    /**
     * A listener can watch only one user; a second call with another id replaces the first.
     */
    public static void addListener(HistoryStoreListener listener, String userId) {
        LISTENERS.put(listener, userId);

    }

    public static void removeListener(HistoryStoreListener listener) {
        LISTENERS.remove(listener);

    }

    public static void notifyDataChanged(String userId) {
        // Loops over a snapshot, so callbacks may add or remove listeners; the lookup inside the
        // loop then skips any listener removed meanwhile, because its id is null.
        final Set<HistoryStoreListener> listeners = new HashSet<HistoryStoreListener>(LISTENERS.keySet());
        for (HistoryStoreListener entry : listeners) {
            if (userId.equals(LISTENERS.get(entry))) {
                entry.onDataChanged();
            }
        }
    }

    public static void notifyLoadingFailed(String userId) {
        // Same snapshot-and-recheck loop as notifyDataChanged, but calls onLoadingFailed.
        final Set<HistoryStoreListener> listeners = new HashSet<HistoryStoreListener>(LISTENERS.keySet());
        for (HistoryStoreListener entry : listeners) {
            if (userId.equals(LISTENERS.get(entry))) {
                entry.onLoadingFailed();
            }
        }
    }


}
