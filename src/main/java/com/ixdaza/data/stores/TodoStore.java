package com.ixdaza.data.stores;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.model.response.TodoListResponse;
import com.ixdaza.data.model.response.TodoWithObjectResponse;
import com.ixdaza.data.model.response.TodoWithRefResponse;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class TodoStore {
    private static final String TAG = TodoStore.class.getName();

    private static final List<TodoListItem> ITEMS = new ArrayList<>(); // private list of items

    /**
     * Being a HashSet, adding the same listener twice has no effect, and the order in which
     * listeners are called is not fixed.
     */
    private static final Set<TodoStoreListener> LISTENERS = new HashSet<>(); // list of refresh listeners
    private static final Set<TodoStoreMoveItemListener> MOVE_LISTENERS = new HashSet<>(); // list of listeners of failed item movements

    public interface TodoStoreListener {
        void onDataChanged();
    }

    public interface TodoStoreMoveItemListener {
        void onItemMoveFailed(int expectedItemPosition, int originalItemPosition);
    }

    public static void loadItems(Context ctx) {
        final Context appCtx = ctx.getApplicationContext();
        Api.TeamZeusService api = Api.getService(ctx);
        Call<TodoListResponse> call = api.todoList();
        Api.loadApiData(ctx, call, new Api.LoadDataCallback<TodoListResponse>() {
            @Override
            public void onLoadDone(ApiResult<TodoListResponse> apiResult) {
                if (apiResult.isOk()) {
                    ITEMS.clear();
                    ITEMS.addAll(apiResult.getData().getTodos());
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(appCtx, apiResult.getApiError(), new Exception());
                    // Listeners are called on failure too, with the list unchanged, so each load
                    // gives every listener exactly one onDataChanged.
                    notifyDataChanged();
                }
            }
        });
    }

    /**
     * Set the done status of given todo item.
     *
     * @param ctx
     * @param item     todo item which done state should be changed
     * @param newState new done state
     */
    public static void setDone(Context ctx, TodoListItem item, boolean newState) {
        L.d(TAG, "setDone to item: " + item.getName() + ", done: " + newState);
        Api.TeamZeusService api = Api.getService(ctx);
        Call<TodoWithObjectResponse> call;

        // Each state has its own endpoint; both answers carry the whole updated item, which then
        // replaces the local one.
        if (newState) {
            call = api.todoDone(item.getId());
        } else {
            call = api.todoUndone(item.getId());
        }

        callItemRequestWithCallback(ctx, call, updateItemCallbackWithNotification(ctx, item));
    }

    /**
     * Once the server answers, the item is looked up again by the id it returns, so list changes
     * in between don't shift the target.
     */
    public static void deleteItemById(Context ctx, String itemId) {
        final Context appCtx = ctx.getApplicationContext();
        Api.TeamZeusService api = Api.getService(ctx);
        Call<TodoWithRefResponse> call = api.todoDelete(itemId);
        Api.loadApiData(ctx, call, new Api.LoadDataCallback<TodoWithRefResponse>() {
            @Override
            public void onLoadDone(ApiResult<TodoWithRefResponse> apiResult) {
                if (apiResult.isOk()) {
                    TodoWithRefResponse resp = apiResult.getData();
                    TodoListItem item = getItem(resp.getTodo());
                    ITEMS.remove(item);
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(appCtx, apiResult.getApiError(), new Exception());
                    notifyDataChanged();
                }
            }
        });
    }

    public static void moveItemByIdBehindItemOfIdWithOriginalPrevId(Context ctx, String toBeMovedItemId, final String destinationItemId, final String originalPrevItemId) {
        final Context appCtx = ctx.getApplicationContext();
        Api.TeamZeusService api = Api.getService(ctx);

        // The server is told where to put the item; ITEMS is reordered only after it confirms.
        Call<TodoWithRefResponse> call = api.todoMove(toBeMovedItemId, destinationItemId);
        Api.loadApiData(ctx, call, new Api.LoadDataCallback<TodoWithRefResponse>() {
            @Override
            public void onLoadDone(ApiResult<TodoWithRefResponse> result) {
                if (result.isOk()) {
                    String modifiedEntityId = result.getData().getTodo();
                    L.d(TAG, "Item " + modifiedEntityId + "moved");
                    moveTodoBehindTodo(modifiedEntityId, destinationItemId);
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(appCtx, result.getApiError(), new Exception());
                    L.d(TAG, "TODO: move item " + toBeMovedItemId + " behind item " + originalPrevItemId);
                    // Each position is one past a neighbour's current index; a null or unknown id
                    // gives -1, so position 0, the top of the list. Since ITEMS is unchanged here,
                    // toBePosition is the item's spot behind its former neighbour and wasPosition
                    // the spot behind the requested destination.
                    int toBePosition = indexOfItemId(originalPrevItemId) + 1;
                    int wasPosition = indexOfItemId(destinationItemId) + 1;
                    notifyItemMoveFailed(wasPosition, toBePosition);
                }
            }
        });
    }

    /**
     * Moves item behind the given 'destinationItemId'.
     * Does NOT manipulate on server-side, just modifies local data.
     *
     * @param modifiedItemId  id of the todo item that should be moved
     * @param destinationItemId  id of the todo item after which the first should be put to
     */
    private static void moveTodoBehindTodo(String modifiedItemId, String destinationItemId) {
        // Both indices are read before the removal. Example: with [A, B, C, D], moving A behind C
        // gives indices 0 and 2; removing A shifts C to 1, so inserting at 2 yields [B, C, A, D].
        // Moving D behind A gives 3 and 0, so the insert goes to 0 + 1, yielding [A, D, B, C].
        TodoListItem item = getItem(modifiedItemId);
        int modifiedItemIndex = indexOfItemId(modifiedItemId);
        int prevIndex = indexOfItemId(destinationItemId);
        ITEMS.remove(item);
        // Only when the item sat before the destination does removing it shift the destination
        // down by one, so prevIndex already points just behind it. An unknown destination gives
        // -1, which sends the item to index 0.
        if (modifiedItemIndex < prevIndex) {
            ITEMS.add(prevIndex, item);
        } else {
            ITEMS.add(prevIndex + 1, item);
        }
    }

    private static void callItemRequestWithCallback(Context ctx, Call<TodoWithObjectResponse> call, Api.LoadDataCallback<TodoWithObjectResponse> callback) {
        Api.loadApiData(ctx, call, callback);
    }

    /**
     * The item is found again by id when the answer arrives, so list changes made meanwhile do not
     * matter. The server's object replaces the entry in place and keeps its position.
     */
    private static Api.LoadDataCallback<TodoWithObjectResponse> updateItemCallbackWithNotification(Context ctx, final TodoListItem item) {
        final Context appCtx = ctx.getApplicationContext();
        return new Api.LoadDataCallback<TodoWithObjectResponse>() {
            @Override
            public void onLoadDone(ApiResult<TodoWithObjectResponse> apiResult) {
                if (apiResult.isOk()) {
                    int itemIndex = indexOfItemId(item.getId());
                    ITEMS.set(itemIndex, apiResult.getData().getTodo());
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(appCtx, apiResult.getApiError(), new Exception());
                    notifyDataChanged();
                }
            }
        };
    }

    @Nullable
    public static TodoListItem getItem(String itemId) {
        // Linear scan by id, returning null when no item matches. Because the call is
        // getId().equals(itemId), a null itemId never matches.
        for (TodoListItem item : ITEMS) {
            if (item.getId().equals(itemId)) {
                return item;
            }
        }

        return null;
    }

    @Nullable
    public static String getPreviousItemIdOfItemAtIndex(int itemIndex) {
        // ITEMS.get throws IndexOutOfBoundsException for an index outside 0 to size - 1.
        TodoListItem item = ITEMS.get(itemIndex);
        return getPreviousItemIdOfItemById(item.getId());
    }

    @Nullable
    public static String getPreviousItemIdOfItemById(String itemId) {
        String result = null;
        // result trails the scan by one item. For [A, B, C], asking for B returns "A". Asking for
        // A returns null because it is first, and an unknown id also yields null.
        for (TodoListItem item : ITEMS) {
            if (item.getId().equals(itemId)) {
                return result;
            } else {
                result = item.getId();
            }
        }
        return null;
    }

    public enum Filter {
        NOT_COMPLETED,
        ALL
    }

    /**
     * Returns a list with all matching todo item according to the given filter.
     *
     * @param todoFilter filter flag for "done" state
     * @return list of items that are matching the requirements (newly created list on every call, won't receive updates)
     */
    @NonNull
    public static List<TodoListItem> getItems(Filter todoFilter) {
        List<TodoListItem> items;
        switch (todoFilter) {
            case NOT_COMPLETED:
                // Sized to the full list, which is the most the filtered result can hold.
                items = new ArrayList<>(ITEMS.size());
                for (TodoListItem item : ITEMS) {
                    if (!item.isDone()) {
                        items.add(item);
                    }
                }
                break;

            case ALL:
                items = new ArrayList<>(ITEMS);
                break;

            default:
                // Reached only for a Filter constant not handled above; the caller gets an empty
                // list rather than an exception.
                L.e(TAG, "Unknown filter: " + todoFilter, new Exception());
                items = new ArrayList<>();
                break;
        }
        return items;
    }

    /**
     * Returns the first index whose id equals the argument, or -1. Callers use that -1 when
     * working out positions, as in -1 + 1 = 0.
     */
    private static int indexOfItemId(String id) {
        for (int i = 0; i < ITEMS.size(); i++) {
            TodoListItem item = ITEMS.get(i);
            if (item.getId().equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /* listener methods */

    public static void addListener(TodoStoreListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(TodoStoreListener listener) {
        LISTENERS.remove(listener);
    }

    public static void addMoveListener(TodoStoreMoveItemListener listener) {
        MOVE_LISTENERS.add(listener);
    }

    public static void removeMoveListener(TodoStoreMoveItemListener listener) {
        MOVE_LISTENERS.remove(listener);
    }

    private static void notifyDataChanged() {
        for (TodoStoreListener listener : LISTENERS) {
            listener.onDataChanged();
        }
    }

    private static void notifyItemMoveFailed(int expectedItemPosition, int originalItemPosition) {
        for (TodoStoreMoveItemListener listener : MOVE_LISTENERS) {
            listener.onItemMoveFailed(expectedItemPosition, originalItemPosition);
        }
    }
}
