/*
 * Loads and caches three inbox sections from the server: new items, later items and recent items.
 * loadItems starts three independent requests. Each callback replaces its own list on success and
 * then notifies listeners with that section's type, so listeners can get up to three calls per
 * load, in any order. New items of event types are also written to the device calendar, and the
 * server's unread total is kept separately from the list size. The last filter is remembered so
 * refreshDataIfListening can repeat the load.
 */
package com.ixdaza.data.stores;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.response.InboxListResponse;
import com.ixdaza.data.model.response.LaterListResponse;
import com.ixdaza.data.model.response.RecentListResponse;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class InboxStore {
    private static final String TAG = InboxStore.class.getName();
    private static final List<TzListItem> ITEMS_NEW = new ArrayList<>();
    private static final List<TzListItem> ITEMS_LATER = new ArrayList<>();
    private static final List<RecentListItem> ITEMS_RECENTS = new ArrayList<>();
    private static final Set<InboxStoreListener> listeners = new HashSet<>();
    /**
     * Taken from the server's count, so it can differ from getNewCount, which is the size of the
     * loaded list.
     */
    private static int totalUnreadCount = 0;
    private static InboxFilter lastFilter;

    public static void loadItems(final Context context, @Nullable InboxFilter filter) {
        final Context applicationContext = context.getApplicationContext();

        final InboxFilter inboxFilter = filter != null ? filter : InboxFilter.ALL;
        // Saved before any request returns, so it is kept even if all three requests later fail.
        lastFilter = inboxFilter;
        Api.TeamZeusService api = Api.getService(context);

        Call<InboxListResponse> inboxCall = api.inboxList(inboxFilter.text);
        Api.loadApiData(context, inboxCall, new Api.LoadDataCallback<InboxListResponse>() {
            @Override
            public void onLoadDone(ApiResult<InboxListResponse> result) {
                if (result.isOk()) {
                    totalUnreadCount = result.getData().getInboxItemsCount();
                    List<TzListItem> items = result.getData().getItems();
                    ITEMS_NEW.clear();
                    ITEMS_NEW.addAll(items);
                    // Runs only on a successful inbox load, after the list has been replaced.
                    processCalendarEvents(applicationContext, ITEMS_NEW);
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }

                // Sent on failure too, so listeners of each section stop waiting.
                notifyDataChanged(InboxSectionType.NEW);
            }
        });

        Call<LaterListResponse> laterCall = api.laterList(inboxFilter.text);
        Api.loadApiData(context, laterCall, new Api.LoadDataCallback<LaterListResponse>() {
            @Override
            public void onLoadDone(ApiResult<LaterListResponse> result) {
                if (result.isOk()) {
                    List<TzListItem> items = result.getData().getItems();
                    ITEMS_LATER.clear();
                    ITEMS_LATER.addAll(items);
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }

                notifyDataChanged(InboxSectionType.LATER);
            }
        });

        // Recent items are requested with null instead of the filter, so the filter does not
        // affect this section.
        Call<RecentListResponse> recentsCall = api.recentList(null);
        Api.loadApiData(context, recentsCall, new Api.LoadDataCallback<RecentListResponse>() {
            @Override
            public void onLoadDone(ApiResult<RecentListResponse> result) {
                if (result.isOk()) {
                    List<RecentListItem> items = result.getData().getItems();
                    ITEMS_RECENTS.clear();
                    ITEMS_RECENTS.addAll(items);
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }

                notifyDataChanged(InboxSectionType.RECENTS);
            }
        });
    }

    public static void refreshDataIfListening(Context context) {
        // Reloads only while some listener is registered and loadItems has run at least once.
        if (listeners.size() > 0 && lastFilter != null) {
            loadItems(context, lastFilter);
        }
    }

    public static int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    public static InboxFilter getLastFilter() {
        return lastFilter;
    }

    /**
     * Only NEW and LATER are served here. RECENTS holds a different item type that is read through
     * getRecentItems, and passing RECENTS throws IllegalStateException.
     */
    public static List<TzListItem> getItems(InboxSectionType inboxSectionType) {
        switch (inboxSectionType) {
            case NEW:
                return new ArrayList<>(ITEMS_NEW);
            case LATER:
                return new ArrayList<>(ITEMS_LATER);
        }
        throw new IllegalStateException("Wrong inbox section type");
    }

    public static List<RecentListItem> getRecentItems() {
        return new ArrayList<>(ITEMS_RECENTS);
    }

    public static int getNewCount() {
        return ITEMS_NEW.size();
    }

    public static int getLaterCount() {
        return ITEMS_LATER.size();
    }

    public static int getRecentsCount() {
        return ITEMS_RECENTS.size();
    }

    private static void notifyDataChanged(InboxSectionType inboxSectionType) {
        // Iterating over a copy lets a listener add or remove itself inside onDataChanged without
        // breaking the loop.
        Set<InboxStoreListener> listenersCopy = new HashSet<>(listeners);
        for (InboxStoreListener listener : listenersCopy) {
            listener.onDataChanged(inboxSectionType);
        }
    }

    private static void processCalendarEvents(Context context, List<TzListItem> tzListItems) {
        for (TzListItem tzListItem : tzListItems) {
            // Only EVENT and EVENT_NOTIFICATION items carry an event to sync; other types are
            // skipped.
            switch (tzListItem.getType()) {
                case EVENT:
                case EVENT_NOTIFICATION:
                    Event event = tzListItem.getEvent();
                    CalendarSyncUtils.updateOrCreateEvent(context, event);
                    break;
            }
        }
    }

    public static void addListener(InboxStoreListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(InboxStoreListener listener) {
        listeners.remove(listener);
    }

    public enum InboxSectionType {
        NEW, LATER, RECENTS
    }

    /**
     * text is the value sent with the inbox and later list requests.
     */
    public enum InboxFilter {
        ALL("all"),
        ANNOUNCEMENT("announcement");

        public final String text;

        InboxFilter(String text) {
            this.text = text;
        }
    }


    public interface InboxStoreListener {
        void onDataChanged(InboxSectionType sectionType);
    }
}
