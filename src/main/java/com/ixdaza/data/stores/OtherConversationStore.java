/*
 * Keeps an in-memory conversation list for each conversation filter, for conversations requested
 * without a group id, in static state. loadItems fetches the first take items and replaces the
 * filter's list and pagination. loadNextItems reloads with a take grown by PAGINATION_STEP, and
 * canLoadNextItems uses the stored pagination to tell whether more items exist. The filter and
 * take of the last successful load are kept so refreshDataIfListening can repeat it while
 * listeners exist. Every completed load, successful or not, ends with onDataChanged to each
 * listener.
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

public final class OtherConversationStore {
    public static final int PAGINATION_STEP = 50;
    private static final String TAG = "OtherConversationStore";
    /**
     * Only ACTIVE, ARCHIVED and ANNOUNCEMENT get a list in the static block. Any other filter
     * makes get return null and fails where the list is used.
     */
    private static final Map<Api.ConversationFilter, List<TzListItem>> ITEMS_MAP = new HashMap<>();

    private static final Map<Api.ConversationFilter, Pagination> PAGINATION_MAP;

    private static final Set<Listener> LISTENERS = new HashSet<>();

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
        // Null pagination means no load yet, so loading is allowed. Otherwise, for example, count
        // 80 with 50 returned allows another load.
        return pagination == null || pagination.getCount() > pagination.getReturned();
    }

    public static void loadNextItems(
            Context context,
            final Api.ConversationFilter conversationFilter
    ) {
        Pagination pagination = PAGINATION_MAP.get(conversationFilter);
        // Take grows cumulatively: 50 at first, then 100 after a load with take 50. The whole list
        // is refetched each time.
        int take = (pagination != null ? pagination.getTake() : 0) + PAGINATION_STEP;
        loadItems(context, conversationFilter, take);
    }

    public static void loadItems(
            Context context,
            final Api.ConversationFilter conversationFilter,
            final int take
    ) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService api = Api.getService(context);
        // Null is passed where GroupConversationStore passes a group id.
        Call<ConversationListResponse> call = api.conversationList(conversationFilter, null, take);
        Api.loadApiData(context, call, new Api.LoadDataCallback<ConversationListResponse>() {
            @Override
            public void onLoadDone(ApiResult<ConversationListResponse> result) {
                if (result.isOk()) {
                    List<TzListItem> items = result.getData().getItems();
                    ITEMS_MAP.get(conversationFilter).clear();
                    ITEMS_MAP.get(conversationFilter).addAll(items);
                    PAGINATION_MAP.put(conversationFilter, result.getData().getPagination());

                    // Stored only on success, so a refresh repeats the last load that worked.
                    lastConversationFilter = conversationFilter;
                    lastTake = take;

                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    notifyDataChanged();
                }
            }
        });
    }

    public static void refreshDataIfListening(Context context) {
        L.d(TAG, "refreshDataIfListening()");
        if (LISTENERS.size() > 0 && lastConversationFilter != null) {
            loadItems(context, lastConversationFilter, lastTake);
        }
    }

    public static List<TzListItem> getItems(Api.ConversationFilter conversationFilter) {
        return new ArrayList<>(ITEMS_MAP.get(conversationFilter));
    }

    private static void notifyDataChanged() {
        // The set is iterated directly, so a listener must not add or remove listeners inside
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
