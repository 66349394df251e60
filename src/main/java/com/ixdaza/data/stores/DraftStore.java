/*
 * Static, process-wide cache of the draft list. loadItems fetches every draft from the API,
 * replaces the cached list on success and notifies all registered listeners. Callers read the
 * result through getItems after onDataChanged.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Draft;
import com.ixdaza.data.model.response.DraftListResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class DraftStore {

    private static final String TAG = "DraftStore";

    private static final List<Draft> ITEMS = new ArrayList<>();

    /**
     * A set, so registering the same listener twice still yields one callback per change.
     */
    private static final Set<Listener> LISTENERS = new HashSet<>();

    public interface Listener {
        void onDataChanged();
    }

    /**
     * Listeners get onDataChanged on both success and failure; after a failure the list keeps its
     * previous drafts, so callers cannot tell the two cases apart from the callback.
     */
    public static void loadItems(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        Api.TeamZeusService service = Api.getService(context);
        Call<DraftListResponse> call = service.draftList();
        Api.loadApiData(context, call, new Api.LoadDataCallback<DraftListResponse>() {
            @Override
            public void onLoadDone(ApiResult<DraftListResponse> result) {
                if (result.isOk()) {
                    List<Draft> list = result.getData().getDrafts();
                    ITEMS.clear();
                    ITEMS.addAll(list);
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                    notifyDataChanged();
                }
            }
        });
    }

    public static List<Draft> getItems() {
        // Returns a copy, so callers cannot modify the cached drafts.
        return new ArrayList<>(ITEMS);
    }

    // Listeners ----------------------------------------------------

    private static void notifyDataChanged() {
        // Iterates the live set, so a listener must not add or remove listeners from inside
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

}
