/*
 * Holds the group list fetched from the server in static state: a list that keeps order and a map
 * by id for lookup. loadData raises the loading flag, replaces both collections when the request
 * succeeds and tells listeners through onDataChanged. It then lowers the flag whatever the
 * outcome, and each flag change reaches listeners through onLoadingChanged. The query methods read
 * the last loaded data and return new collections.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.response.GroupListResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

public class GroupStore {
    private static final String TAG = "GroupStore";

    private static final List<Group> ITEMS = new ArrayList<>();

    /**
     * Rebuilt from ITEMS after each successful load. If two groups share an id, the later one wins
     * here, while both stay in ITEMS.
     */
    private static final Map<String, Group> ITEM_MAP = new HashMap<>();

    private static final Set<GroupStoreListener> listeners = new HashSet<>();

    private static boolean loading = false;

    public static void loadData(Context context) {
        final Context applicationContext = context.getApplicationContext();

        Api.TeamZeusService api = Api.getService(context);
        Call<GroupListResponse> groupCall = api.groupList();

        setLoading(true);

        Api.loadApiData(context, groupCall, new Api.LoadDataCallback<GroupListResponse>() {
            @Override
            public void onLoadDone(ApiResult<GroupListResponse> result) {
                if (result.isOk()) {
                    List<Group> groups = result.getData().getGroups();

                    ITEMS.clear();
                    ITEMS.addAll(groups);

                    ITEM_MAP.clear();
                    for (Group group : ITEMS) {
                        ITEM_MAP.put(group.getId(), group);
                    }

                    for (GroupStoreListener listener : listeners) {
                        listener.onDataChanged();
                    }
                } else {
                    ApiResult.ApiError error = result.getApiError();
                    // On failure the old groups stay and no data-changed callback is sent;
                    // listeners only see the loading flag change below.
                    ErrorHandler.handleApiError(applicationContext, error, new Exception());
                }

                setLoading(false);
            }
        });
    }

    public static List<Group> getMemberGroups(boolean onlyActive) {
        List<Group> result = new ArrayList<>();

        for (Group group : ITEMS) {
            // With onlyActive true, a group must also have status ACTIVE, so a group with a null
            // status would throw here.
            if (group.isMember() && (!onlyActive || group.getStatus().equals(Group.Status.ACTIVE))) {
                result.add(group);
            }
        }

        return result;
    }

    public static List<Group> getGroups() {
        return new ArrayList<>(ITEMS);
    }

    /**
     * Ids not found in the map are skipped, so the result can be smaller than ids.
     */
    public static Set<Group> getGroupsByIds(Set<String> ids) {
        Set<Group> result = new HashSet<>();

        for (String id : ids) {
            Group group = getGroup(id);
            if (group != null) {
                result.add(group);
            }
        }

        return result;
    }

    public static Group getGroup(String groupId) {
        return ITEM_MAP.get(groupId);
    }

    public static void addListener(GroupStoreListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(GroupStoreListener listener) {
        listeners.remove(listener);
    }

    /**
     * Public, so callers can change the flag outside loadData. Every call notifies listeners, even
     * if the value does not change.
     */
    public static void setLoading(boolean isLoading) {
        loading = isLoading;
        notifyLoadingChanged();
    }

    public static void notifyLoadingChanged() {
        for (GroupStoreListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    public static boolean isLoading() {
        return loading;
    }

    public interface GroupStoreListener {
        void onLoadingChanged(boolean loading);

        void onDataChanged();
    }
}
