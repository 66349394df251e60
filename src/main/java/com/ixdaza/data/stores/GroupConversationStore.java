/*
 * Keeps an in-memory list of a group's conversation items for each conversation filter, fetched
 * from the server and held in static state. loadItems replaces a filter's whole list with the
 * first take items and stores the server's pagination. loadNextItems grows take by PAGINATION_STEP
 * and reloads, and canLoadNextItems reads the stored pagination to tell whether more items exist.
 * The arguments of the last successful load are kept so refreshDataIfListening can repeat that
 * load. Listeners get onDataChanged after every completed load, whether it succeeded or failed.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.response.ConversationListResponse;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class GroupConversationStore {
    public static final int PAGINATION_STEP = 50;

    private static final String TAG = "GroupConversationStore";

    /**
     * The static block seeds an empty list for ACTIVE, ARCHIVED and ANNOUNCEMENT. These lists are
     * cleared and refilled but never replaced, and any other filter makes get return null where
     * the code uses the list.
     */
    private static final Map<Api.ConversationFilter, List<TzListItem>> ITEMS_MAP = new HashMap<>();

    private static final Map<Api.ConversationFilter, Pagination> PAGINATION_MAP;

    private static final Set<Listener> LISTENERS = new HashSet<>();

    private static String lastGroupId;
    private static Api.ConversationFilter lastConversationFilter;
    private static int lastTake;

    static {
        ITEMS_MAP.put(Api.ConversationFilter.ACTIVE, new ArrayList<TzListItem>());
        ITEMS_MAP.put(Api.ConversationFilter.ARCHIVED, new ArrayList<TzListItem>());
        ITEMS_MAP.put(Api.ConversationFilter.ANNOUNCEMENT, new ArrayList<TzListItem>());
        PAGINATION_MAP = new HashMap<>();
    }

    public static boolean canLoadNextItems(Api.ConversationFilter conversationFilter) {
        Pagination pagination = PAGINATION_MAP.get(conversationFilter);
        // No pagination means nothing has been loaded for this filter, so loading is allowed.
        // Otherwise more items remain while the total count exceeds the number returned; for
        // example, count 120 with 100 returned gives true.
        return pagination == null || pagination.getCount() > pagination.getReturned();
    }

    public static void loadNextItems(Context context, String groupId, final Api.ConversationFilter conversationFilter) {
        Pagination pagination = PAGINATION_MAP.get(conversationFilter);
        // Take is cumulative. The first call asks for 50, and after a load with take 50 the next
        // call asks for 100, which refetches the whole list rather than only the next page.
        int take = (pagination != null ? pagination.getTake() : 0) + PAGINATION_STEP;
        loadItems(context, groupId, conversationFilter, take);
    }

    public static void loadItems(
            Context context,
            final String groupId,
            final Api.ConversationFilter conversationFilter,
            final int take
    ) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService api = Api.getService(context);
        Call<ConversationListResponse> call = api.conversationList(conversationFilter, groupId, take);
        Api.loadApiData(context, call, new Api.LoadDataCallback<ConversationListResponse>() {
            @Override
            public void onLoadDone(ApiResult<ConversationListResponse> result) {
                if (result.isOk()) {
                    List<TzListItem> items = result.getData().getItems();
                    ITEMS_MAP.get(conversationFilter).clear();
                    ITEMS_MAP.get(conversationFilter).addAll(items);
                    PAGINATION_MAP.put(conversationFilter, result.getData().getPagination());

                    // These are saved only on success, so a refresh repeats the last load that
                    // worked.
                    lastGroupId = groupId;
                    lastConversationFilter = conversationFilter;
                    lastTake = take;

                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    // Listeners are told on failure too, with the list left unchanged.
                    notifyDataChanged();
                }
            }
        });
    }

    public static void refreshDataIfListening(Context context) {
        L.d(TAG, "refreshDataIfListening()");
        // Nothing runs until at least one listener is registered and one load has succeeded.
        if (LISTENERS.size() > 0 && lastGroupId != null) {
            loadItems(context, lastGroupId, lastConversationFilter, lastTake);
        }
    }

    public static List<TzListItem> getItems(Api.ConversationFilter conversationFilter) {
        return new ArrayList<>(ITEMS_MAP.get(conversationFilter));
    }

    /**
     * Empties every list but keeps the map keys, so getItems still works. It drops all pagination,
     * so the next loadNextItems starts again at 50, while the saved refresh arguments remain.
     */
    public static void clearItems() {
        for (Map.Entry<Api.ConversationFilter, List<TzListItem>> entry : ITEMS_MAP.entrySet()) {
            entry.getValue().clear();
        }
        PAGINATION_MAP.clear();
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
