/*
 * Caches the server's location list in static state, with a map by id for lookup. loadData
 * replaces both collections on a successful response. On failure the error goes to ErrorHandler
 * and the previous data stays. No listeners exist, so callers cannot learn from this class when a
 * load finishes.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Location;
import com.ixdaza.data.model.response.LocationListResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class LocationStore {
    private static final String TAG = LocationStore.class.getName();

    private static final List<Location> ITEMS = new ArrayList<>();

    private static final Map<String, Location> ITEM_MAP = new HashMap<>();

    /**
     * Returns null until a load succeeds, or when the id is unknown.
     */
    public static Location getLocation(String locationId) {
        return ITEM_MAP.get(locationId);
    }

    public static void loadData(Context context) {
        final Context applicationContext = context.getApplicationContext();

        Api.TeamZeusService api = Api.getService(context);
        Call<LocationListResponse> locationCall = api.locationList();

        Api.loadApiData(context, locationCall, new Api.LoadDataCallback<LocationListResponse>() {
            @Override
            public void onLoadDone(ApiResult<LocationListResponse> result) {
                if (result.isOk()) {
                    List<Location> locations = result.getData().getLocations();

                    ITEMS.clear();
                    ITEMS.addAll(locations);

                    // If ids repeat, the later location wins in the map.
                    ITEM_MAP.clear();
                    for (Location location : ITEMS) {
                        ITEM_MAP.put(location.getId(), location);
                    }
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }
            }
        });
    }
}
