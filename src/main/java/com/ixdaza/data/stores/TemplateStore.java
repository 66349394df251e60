/*
 * Keeps one shared, in-memory list of template items fetched from the server and tells registered
 * listeners when a fetch finishes. loadItems sends the template list request through
 * Api.loadApiData. On success the shared list is replaced wholesale. On error the error goes to
 * ErrorHandler and the list is left as it was. Both branches call onDataChanged on every listener,
 * so a listener can reread getItems after any answer.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.TemplateItem;
import com.ixdaza.data.model.response.TemplateListResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class TemplateStore {
    private static final String TAG = TemplateStore.class.getSimpleName();

    /**
     * Shared by all callers; only the load callback writes it, and readers receive copies.
     */
    private static final List<TemplateItem> ITEMS = new ArrayList<>(); // private list of items

    private static final Set<Listener> LISTENERS = new HashSet<>();

    public static void loadItems(Context ctx) {
        final Context appCtx = ctx.getApplicationContext();
        Api.TeamZeusService api = Api.getService(ctx);
        Call<TemplateListResponse> call = api.templateList();
        Api.loadApiData(ctx, call, new Api.LoadDataCallback<TemplateListResponse>() {
            @Override
            public void onLoadDone(ApiResult<TemplateListResponse> apiResult) {
                if (apiResult.isOk()) {
                    List<TemplateItem> items = apiResult.getData().getTemplates();
                    ITEMS.clear();
                    ITEMS.addAll(items);
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(appCtx, apiResult.getApiError(), new Exception());
                    notifyDataChanged();
                }
            }
        });
    }

    public static List<TemplateItem> getItems() {
        // Later loads never change a list already handed out, and callers can edit their copy
        // without touching the store.
        return new ArrayList<>(ITEMS); // create copy on every call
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
