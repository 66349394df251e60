/*
 * Caches the server's resource list in static state, with a map by id for lookup. loadData
 * replaces both collections on success and hands failures to ErrorHandler, keeping the previous
 * data. Nothing is notified when a load ends.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Resource;
import com.ixdaza.data.model.response.ResourceListResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ResourceStore {
    private static final String TAG = ResourceStore.class.getName();

    private static final List<Resource> ITEMS = new ArrayList<>();

    private static final Map<String, Resource> ITEM_MAP = new HashMap<>();

    /**
     * Returns null until a load succeeds, or for an unknown id.
     */
    public static Resource getResource(String resourceId) {
        return ITEM_MAP.get(resourceId);
    }

    public static void loadData(Context context, boolean sync) {
        final Context applicationContext = context.getApplicationContext();

        Api.TeamZeusService api = Api.getService(context);
        Call<ResourceListResponse> resourceCall = api.resourceList();

        // sync is passed unchanged as the last argument of Api.loadApiData, which decides what it
        // does.
        Api.loadApiData(context, resourceCall, new Api.LoadDataCallback<ResourceListResponse>() {
            @Override
            public void onLoadDone(ApiResult<ResourceListResponse> result) {
                if (result.isOk()) {
                    List<Resource> resources = result.getData().getResources();

                    ITEMS.clear();
                    ITEMS.addAll(resources);

                    // Rebuilt from the fresh list each time; if an id repeats, the later resource
                    // is kept.
                    ITEM_MAP.clear();
                    for (Resource resource : ITEMS) {
                        ITEM_MAP.put(resource.getId(), resource);
                    }
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }
            }
        }, sync);
    }
}
