package com.ixdaza.data.stores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.UserStatus;
import com.ixdaza.data.model.response.AuthTestResponse;
import com.ixdaza.data.model.response.UserListResponse;
import com.ixdaza.data.model.response.UserStatusListResponse;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Stores user data
 */
public class UserStore extends StoreBase {

    private static final String TAG = UserStore.class.getSimpleName();

    private static final String KEY_CURRENT_USER_ID = "KEY_CURRENT_USER_ID";
    private static final String KEY_CURRENT_TEAM_ID = "KEY_CURRENT_TEAM_ID";

    /**
     * These static lists and maps are shared by every caller. A successful load replaces their
     * contents; a failed load leaves the previous contents in place.
     */
    private static final List<User> USERS_ALL = new ArrayList<>();
    private static final List<User> USERS_ACTIVE_SORTED = new ArrayList<>();
    private static final Map<String, User> USER_MAP = new HashMap<>();
    private static final Map<String, UserStatus> USER_STATUS_MAP = new HashMap<>();

    /**
     * Because this is a set, registering the same listener twice still gives only one notification
     * per change.
     */
    private static final Set<StoreBaseListener> mListeners = new HashSet<>();

    /**
     * Load user and user status data
     *
     * @param context context
     */
    public static void loadData(@NonNull Context context) {
        loadData(context, false);
    }

    /**
     * Load user and user status data
     *
     * @param context context
     * @param sync    sync flag passed to the api call
     */
    public static void loadData(@NonNull Context context, boolean sync) {
        // Users and statuses are two separate requests. Each one notifies listeners when it
        // succeeds, so listeners can be called twice per load. If only one request fails, its
        // cache keeps its older data.
        loadUsers(context, sync);
        loadUserStatuses(context, sync);
    }

    /**
     * Load user data
     *
     * @param context context
     * @param sync    sync flag passed to the api call
     */
    public static void loadUsers(@NonNull Context context, boolean sync) {

        // Errors from the callback are reported with the application context rather than the
        // context that was passed in.
        final Context applicationContext = context.getApplicationContext();

        Api.TeamZeusService service = Api.getService(context);
        Call<UserListResponse> call = service.userList();

        Api.loadApiData(context, call, new Api.LoadDataCallback<UserListResponse>() {
            @Override
            public void onLoadDone(@NonNull ApiResult<UserListResponse> result) {
                if (result.isOk()) {
                    List<User> users = result.getData().getUsers();
                    // The list is cleared before the new data is added. An empty response
                    // therefore empties the store.
                    USERS_ALL.clear();
                    USERS_ALL.addAll(users);

                    USER_MAP.clear();
                    // If two users share an id, the later one wins in the map, but the full list
                    // keeps both.
                    for (User user : USERS_ALL) {
                        USER_MAP.put(user.getId(), user);
                    }

                    // This list is rebuilt from the full list after it is refilled, so it never
                    // holds a user missing from the full list.
                    USERS_ACTIVE_SORTED.clear();
                    for (User user : USERS_ALL) {
                        if (user.isActive()) {
                            USERS_ACTIVE_SORTED.add(user);
                        }
                    }

                    // The order comes from User's own natural ordering.
                    Collections.sort(USERS_ACTIVE_SORTED);

                    // Listeners are notified only after the list, the map and the sorted list all
                    // hold the new data.
                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }
            }
        }, sync);
    }

    /**
     * Load user statuses data
     *
     * @param context context
     * @param sync    sync flag passed to the api call
     */
    public static void loadUserStatuses(@NonNull Context context, boolean sync) {

        final Context applicationContext = context.getApplicationContext();

        Api.TeamZeusService service = Api.getService(context);
        Call<UserStatusListResponse> call = service.userStatusList();

        Api.loadApiData(context, call, new Api.LoadDataCallback<UserStatusListResponse>() {
            @Override
            public void onLoadDone(@NonNull ApiResult<UserStatusListResponse> result) {
                if (result.isOk()) {
                    List<UserStatus> userStatuses = result.getData().getUsers();

                    // Statuses are keyed by their own id. getUserStatus looks them up with a user
                    // id.
                    USER_STATUS_MAP.clear();
                    for (UserStatus userStatus : userStatuses) {
                        USER_STATUS_MAP.put(userStatus.getId(), userStatus);
                    }

                    notifyDataChanged();
                } else {
                    ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
                }
            }
        }, sync);
    }

    /**
     * Get all users
     *
     * @return list of users
     */
    @NonNull
    public static List<User> getUsers() {
        // The caller gets a copy of the list, so changing it does not affect the store. The User
        // objects inside are still shared.
        return new ArrayList<>(USERS_ALL);
    }

    /**
     * Get all active users, sorted
     *
     * @return list of users
     */
    @NonNull
    public static List<User> getActiveSortedUsers() {
        return new ArrayList<>(USERS_ACTIVE_SORTED);
    }

    /**
     * Get users by given ids
     *
     * @param ids user ids
     * @return set of found users
     */
    @NonNull
    public static Set<User> getUsersByIds(@NonNull Set<String> ids) {
        // Ids with no loaded user are skipped, so the result can be smaller than the input. An
        // empty input gives an empty set.
        Set<User> users = new HashSet<>();
        for (String id : ids) {
            User user = getUser(id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Get user by given id
     *
     * @param id user id
     * @return user
     */
    @Nullable
    public static User getUser(String id) {
        // Returns null for an unknown id, and also before any users have loaded.
        return USER_MAP.get(id);
    }

    /**
     * Get user status by id
     *
     * @param id user id
     * @return user status
     */
    @Nullable
    public static UserStatus getUserStatus(String id) {
        return USER_STATUS_MAP.get(id);
    }

    /**
     * Get user's status text
     *
     * @param context context
     * @param userId  user id
     * @return status text
     */
    @NonNull
    public static String getUsersAdditionalInfoAsString(@NonNull Context context, String userId) {
        String result;
        UserStatus userStatus = getUserStatus(userId);
        if (userStatus != null) {

            // stringRes is read only when date is non-null, and both are set together, so
            // getString never receives 0.
            Date date = null;
            int stringRes = 0;

            // An offline user shows "since" their last activity. Any other status shows "until"
            // the return date. If there is no date, the text is empty.
            if (userStatus.getStatus() == UserStatus.Status.OFFLINE) {
                date = userStatus.getLastActivity();
                stringRes = R.string.user_date_since;
            } else if (userStatus.getReturnDate() != null) {
                date = userStatus.getReturnDate();
                stringRes = R.string.user_date_until;
            }

            if (date != null) {
                result = context.getString(stringRes, Utils.formatDateTime(context, date));
            } else {
                result = "";
            }

        } else {
            result = "";
        }

        return result;
    }

    /**
     * Add listener
     *
     * @param listener listener
     */
    public static void addListener(@NonNull StoreBaseListener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove listener
     *
     * @param listener listener
     */
    public static void removeListener(@NonNull StoreBaseListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Notify all listeners that data has changed
     */
    private static void notifyDataChanged() {
        // Listeners update views: a load on another thread (the calendar sync) tells them on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
            return;
        }
        // The loop runs over a copy, so a listener can add or remove listeners inside
        // onDataChanged without a ConcurrentModificationException.
        Set<StoreBaseListener> listenersSet = new HashSet<>(mListeners);
        for (StoreBaseListener listener : listenersSet) {
            listener.onDataChanged();
        }
    }

    /**
     * Perform auth test request. If response is ok then set data from response as current user id and team id
     * @param context context
     */
    public static void refreshCurrentUserId(@NonNull final Context context) {
        Api.TeamZeusService service = Api.getService(context);
        Call<AuthTestResponse> call = service.authTest();
        // This call does not pass a sync flag, unlike the loaders above.
        Api.loadApiData(context, call, new Api.LoadDataCallback<AuthTestResponse>() {
            @Override
            public void onLoadDone(@NonNull ApiResult<AuthTestResponse> result) {
                if (result.isOk()) {
                    String userId = result.getData().getUser().getId();
                    String teamId = result.getData().getUser().getTeamId();
                    setUserAndTeamId(context, userId, teamId);
                } else {
                    // On failure the previously stored ids are kept.
                    ErrorHandler.handleApiError(context, result.getApiError(), new Exception());
                }
            }
        });
    }

    /**
     * Set user id and team id
     * @param context context
     * @param userId user id to set
     * @param teamId team id to set
     */
    private static void setUserAndTeamId(@NonNull Context context, String userId, String teamId) {
        // apply() writes to disk later, but updates the in-memory values at once. getUserId sees
        // the new id right away.
        getSharedPreferences(context).edit().putString(KEY_CURRENT_USER_ID, userId).putString(KEY_CURRENT_TEAM_ID, teamId).apply();
    }

    /**
     * Remove saved user and team id from store
     * @param context context
     */
    public static void cleanUserAndTeamId(@NonNull Context context) {
        // With SharedPreferences, putting null removes the key, so getUserId and getTeamId return
        // null afterwards.
        setUserAndTeamId(context, null, null);
    }

    /**
     * Get current user id
     *
     * @param context context
     * @return user id
     */
    @Nullable
    public static String getUserId(@NonNull Context context) {
        return getSharedPreferences(context).getString(KEY_CURRENT_USER_ID, null);
    }

    /**
     * Get current team id
     *
     * @param context context
     * @return team id
     */
    @Nullable
    public static String getTeamId(@NonNull Context context) {
        return getSharedPreferences(context).getString(KEY_CURRENT_TEAM_ID, null);
    }

    /**
     * Get preferences instance
     *
     * @param context context
     * @return user store preferences instance
     */
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        // The user id and the team id are kept together in this one private preferences file.
        return context.getSharedPreferences("UserStorePreferences", Context.MODE_PRIVATE);
    }

    public interface UserDataListener extends StoreBaseListener {
    }
}
