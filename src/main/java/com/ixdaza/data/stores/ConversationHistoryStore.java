/*
 * Static, process-wide cache of one conversation's message history, plus the conversation object
 * that came with it. loadData fetches the first page and, on success, swaps in the messages, the
 * id index, pagination, read marker and conversation, then notifies listeners registered for that
 * conversation id. archiveConversation updates only the cached conversation object, while
 * likeMessage triggers a full reload through refreshDataIfListening. Listener add, remove and
 * notify calls are logged through L under this class's tag.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Kudos;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.ConversationArchiveResponse;
import com.ixdaza.data.model.response.ConversationHistoryResponse;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class ConversationHistoryStore {


    private static final String TAG = "ConversationHistoryStore";
    private static String actualConversationId;
    /**
     * Messages in server order; ITEM_MAP indexes the same objects by id, and both are rebuilt
     * together on each successful load.
     */
    private static final List<Message> ITEMS = new ArrayList<>();
    private static final Map<String, Message> ITEM_MAP = new HashMap<>();
    /**
     * Maps each listener to the single conversation id it watches; putting the same listener again
     * replaces its id.
     */
    private static final Map<HistoryStoreListener, String> LISTENERS = new HashMap<>();
    private static Pagination lastPagination = null;
    private static Conversation lastConversation = null;
    private static int lastReadTs;


    /**
     * Always starts at offset 0, so take 30 requests conversationHistory(conversationId, 0, 30)
     * and replaces, rather than extends, the cached messages.
     */
    public static void loadData(final Context context, final String conversationId, int take) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService service = Api.getService(context);
        Call<ConversationHistoryResponse> call = service.conversationHistory(conversationId, 0, take);
        Api.loadApiData(context, call, new Api.LoadDataCallback<ConversationHistoryResponse>() {
            @Override
            public void onLoadDone(ApiResult<ConversationHistoryResponse> result) {
                if (result.isOk()) {
                    // Updated only on success, so after a failed load the cache and this id still
                    // describe the previous conversation.
                    actualConversationId = conversationId;
                    ITEMS.clear();
                    ITEMS.addAll(result.getData().getMessages());
                    ITEM_MAP.clear();
                    for (Message item : ITEMS) {
                        ITEM_MAP.put(item.getId(), item);
                    }
                    lastPagination = result.getData().getPagination();


                    lastReadTs = result.getData().getReadTs();
                    // refreshDataIfListening reads this object's id, so what it reloads depends on
                    // the conversation the server returned.
                    lastConversation = result.getData().getConversation();

                    notifyDataChanged(conversationId);
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    // Failure reaches only listeners registered for the requested id; cached data
                    // stays as it was.
                    notifyLoadingFailed(conversationId);
                }
            }
        });
    }

    /**
     * Runs only when someone listens and a conversation object is cached; it reloads that
     * conversation from offset 0 with the take from the stored pagination.
     */
    public static void refreshDataIfListening(final Context context) {
        if(LISTENERS.size() > 0 && lastConversation != null) {
            loadData(context, lastConversation.getId(), lastPagination.getTake());
        }
    }

    /**
     * On success, the returned conversation replaces the cached one only if it is the conversation
     * currently loaded; messages are not refetched, and listeners get onDataChanged to reread
     * getLastConversation.
     */
    public static void archiveConversation(final Context context, final String conversationId) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService service = Api.getService(applicationContext);
        Call<ConversationArchiveResponse> call = service.conversationArchive(conversationId);
        Api.loadApiData(applicationContext, call, new Api.LoadDataCallback<ConversationArchiveResponse>() {
            @Override
            public void onLoadDone(ApiResult<ConversationArchiveResponse> result) {
                if (result.isOk()) {
                    Conversation conversation = result.getData().getConversation();
                    if (conversationId.equals(actualConversationId)) {
                        lastConversation = conversation;
                        notifyDataChanged(conversationId);
                    }
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    notifyLoadingFailed(conversationId);
                }
            }
        });
    }

    /**
     * Adds a like kudos to the message, then reloads history only when the target conversation is
     * the one cached; failure is reported to that conversation's listeners.
     */
    public static void likeMessage(final Context context, final String itemId, final String conversationId) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService service = Api.getService(applicationContext);
        Call<BaseResponse> call = service.kudosAdd(Kudos.KUDOS_LIKE, itemId);
        Api.loadApiData(applicationContext, call, new Api.LoadDataCallback<BaseResponse>() {
            @Override
            public void onLoadDone(ApiResult<BaseResponse> result) {
                if (result.isOk()) {
                    if (conversationId.equals(actualConversationId)) {
                        refreshDataIfListening(applicationContext);
                    }
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    notifyLoadingFailed(conversationId);
                }
            }
        });
    }

    public static Pagination getLastPagination() {
        return lastPagination;
    }

    public static Conversation getLastConversation() {
        return lastConversation;
    }

    public static List<Message> getMessages() {
        // Returns a copy, so changes by callers do not alter the cache.
        return new ArrayList<>(ITEMS);
    }

    public static Message getMessage(String id) {
        return ITEM_MAP.get(id);
    }

    public static int getLastReadTs() {
        return lastReadTs;
    }

    /**
     * A listener follows one conversation; registering it with another id drops the earlier one.
     */
    public static void addListener(HistoryStoreListener listener, String conversationId) {
        L.d(TAG, "addListener");
        LISTENERS.put(listener, conversationId);

    }

    public static void removeListener(HistoryStoreListener listener) {
        L.d(TAG, "removeListener");
        LISTENERS.remove(listener);
    }

    public static void notifyDataChanged(String conversationId) {
        L.d(TAG, "notifyDataChanged start");
        // Loops over a snapshot so callbacks can change registrations; looking each one up again
        // skips listeners removed during the loop, because their id is then null.
        final Set<HistoryStoreListener> listeners = new HashSet<HistoryStoreListener>(LISTENERS.keySet());
        for (HistoryStoreListener entry : listeners) {
            if (conversationId.equals(LISTENERS.get(entry))) {
                L.d(TAG, "notifyDataChanged step");
                entry.onDataChanged();
            }
        }
        L.d(TAG, "notifyDataChanged end");
    }

    public static void notifyLoadingFailed(String conversationId) {
        L.d(TAG, "notifyLoadingFailed start");
        // Same snapshot-and-recheck pattern as notifyDataChanged, calling onLoadingFailed instead.
        final Set<HistoryStoreListener> listeners = new HashSet<HistoryStoreListener>(LISTENERS.keySet());
        for (HistoryStoreListener entry : listeners) {
            if (conversationId.equals(LISTENERS.get(entry))) {
                entry.onLoadingFailed();
            }
        }
        L.d(TAG, "notifyLoadingFailed end");
    }


}
