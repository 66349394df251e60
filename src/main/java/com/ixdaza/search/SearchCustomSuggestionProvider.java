/*
 * Serves search suggestions to the platform search UI. query treats the first selection argument
 * as the search text, requests matching sections from the API, and flattens every usable hit into
 * one MatrixCursor row via SearchUtils. The result is read right after Api.loadApiData returns, so
 * rows exist only if the callback has filled the holder array by then; otherwise query returns
 * null. The write operations do nothing, and getType always reports the suggestion MIME type.
 */
package com.ixdaza.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.SearchItem;
import com.ixdaza.data.model.SearchSection;
import com.ixdaza.data.model.response.SearchResponse;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;

import java.util.List;

import retrofit2.Call;

/**
 * Content provider that supplies search suggestions loaded from the API.
 */
public class SearchCustomSuggestionProvider extends ContentProvider {
    private static final String TAG = "SearchCustomSuggestionProvider";

    public static final String AUTHORITY = "com.ixdaza.SearchSuggestionProvider";

    @Override
    public boolean onCreate() {
        L.d(TAG, "onCreate");
        // No setup is needed here, and returning true reports that the provider loaded.
        return true;
    }

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the first selection argument is used, and a null or empty selectionArgs array
        // throws here.
        String query = selectionArgs[0];
        L.d(TAG, "Query: " + query);
        if (!TextUtils.isEmpty(query)) {
            // A one-element array lets the anonymous callback hand its result back, because locals
            // captured by an inner class must be effectively final.
            final List<SearchSection>[] items = new List[1];
            Call<SearchResponse> call = Api.getService(getContext()).searchAll(query, 10);
            Api.loadApiData(getContext(), call, new Api.LoadDataCallback<SearchResponse>() {
                @Override
                public void onLoadDone(ApiResult<SearchResponse> apiResult) {
                    if (apiResult.isOk()) {
                        items[0] = apiResult.getData().getResults();
                    } else {
                        // On failure items[0] stays null, so query falls through and returns null.
                        ErrorHandler.handleApiError(getContext(), apiResult.getApiError(), new Exception());
                    }
                }
            }, true);
            if (items[0] != null) {
                // The order of these columns must match the order of values in each row array
                // below.
                String[] columns = new String[] { BaseColumns._ID,
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
                MatrixCursor cursor = new MatrixCursor(columns);
                // Row ids run from 0 across all sections, not per section, so two sections with 3
                // and 2 usable hits give ids 0 to 4.
                int index = 0;
                for (SearchSection section : items[0]) {
                    List<SearchItem> hits = SearchUtils.parseHits(section);
                    // parseHits returns null for a section without a type, and such sections add
                    // no rows.
                    if (hits != null) {
                        for (SearchItem hit : hits) {
                            SearchUtils.SearchItemInfo itemInfo = SearchUtils.prepareSearchItemInfo(section.getType(), hit);
                            // Items that produce no info, such as a message with neither user nor
                            // conversation, are skipped without using up an index.
                            if (itemInfo != null) {
                                // The navigation type name and the item id travel in the intent
                                // columns, so a picked suggestion carries what
                                // SearchUtils.navigateTo needs.
                                String[] results = new String[] {
                                        Integer.toString(index), // _id
                                        itemInfo.getTitle(),                // suggest_text_1
                                        itemInfo.getText(),    // suggest_text_2
                                        itemInfo.getType().name(),                // suggest_intent_data
                                        itemInfo.getId()};     // suggest_intent_data_id
                                cursor.addRow(results);
                                index++;
                            }
                        }
                    }
                }
                return cursor;
            }
        }
        // An empty query or a failed load returns null rather than an empty cursor.
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The provider is read-only, so inserts store nothing and return null.
        return null;
    }

    @Override
    public int delete(@Nullable Uri uri, @Nullable String s, @Nullable String[] strings) {
        // Nothing is deleted, so the count is always 0.
        return 0;
    }

    @Override
    public int update(@Nullable Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        // Nothing is updated, so the count is always 0.
        return 0;
    }

    /**
     * Returns the MIME type of search suggestions.
     * @param uri
     * @return the search suggestion MIME type
     */
    @Override
    @Nullable
    public String getType(Uri uri) {
        L.d(TAG, "getType. Uri: " + uri);
        return SearchManager.SUGGEST_MIME_TYPE;
    }
}
