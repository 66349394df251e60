/*
 * Builds Retrofit clients for the backend and runs their calls, turning each reply into an
 * ApiResult handed to a LoadDataCallback. getService creates one TeamZeusService on first use,
 * picks the dev or the regular base URL from the account name, and keeps it in a static field
 * until removeService clears it. getLoginService builds a fresh client on every call. Every
 * request passes through an interceptor that appends encodeHtml=false, the account's auth token
 * when one can be obtained, and a User-Agent header. loadApiData runs a call on the current thread
 * or enqueued, then maps the outcome to data, a server error code or a thrown error.
 */
package com.ixdaza.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.model.response.AuthTestResponse;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;
import com.ixdaza.data.model.response.CalendarEventListResponse;
import com.ixdaza.data.model.response.ChatHistoryResponse;
import com.ixdaza.data.model.response.ChatListResponse;
import com.ixdaza.data.model.response.ConversationArchiveResponse;
import com.ixdaza.data.model.response.ConversationCreateResponse;
import com.ixdaza.data.model.response.ConversationHistoryResponse;
import com.ixdaza.data.model.response.ConversationListResponse;
import com.ixdaza.data.model.response.DeviceRegisterResponse;
import com.ixdaza.data.model.response.DraftListResponse;
import com.ixdaza.data.model.response.FileUploadResponse;
import com.ixdaza.data.model.response.GroupListResponse;
import com.ixdaza.data.model.response.InboxListResponse;
import com.ixdaza.data.model.response.KudosListResponse;
import com.ixdaza.data.model.response.LaterListResponse;
import com.ixdaza.data.model.response.LocationListResponse;
import com.ixdaza.data.model.response.MessageSendResponse;
import com.ixdaza.data.model.response.RecentAddResponse;
import com.ixdaza.data.model.response.RecentListResponse;
import com.ixdaza.data.model.response.ResourceListResponse;
import com.ixdaza.data.model.response.SearchResponse;
import com.ixdaza.data.model.response.TemplateListResponse;
import com.ixdaza.data.model.response.TodoListResponse;
import com.ixdaza.data.model.response.TodoWithObjectResponse;
import com.ixdaza.data.model.response.TodoWithRefResponse;
import com.ixdaza.data.model.response.UserListResponse;
import com.ixdaza.data.model.response.UserStatusListResponse;
import com.ixdaza.system.L;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Access to API backend.
 */
public class Api {

    private static final String TAG = "Api";

    /**
     * Shared by all getService callers. A null value means the next getService call builds a new
     * client, including a fresh dev-domain decision.
     */
    private static TeamZeusService tzService;

    /**
     * True only when an account exists and its name starts with DEV_DOMAIN_PREFIX. With no account
     * it is false.
     */
    public static boolean isDevDomain(Context context) {
        final Account account = TzAuthenticatorUtils.getAccount(context);
        return account != null && account.name.startsWith(TzAuthenticatorUtils.DEV_DOMAIN_PREFIX);
    }

    @SuppressWarnings("unused")
    public static TeamZeusService getService(Context context) {
        // The domain is decided once, when the service is built. Later account changes have no
        // effect here until removeService resets the cache.
        if (tzService == null) {
            boolean useDevDomain = false;
            Account account = TzAuthenticatorUtils.getAccount(context.getApplicationContext());
            if (account != null) {
                useDevDomain = account.name.startsWith(TzAuthenticatorUtils.DEV_DOMAIN_PREFIX);
            } else {
                // With no account the service is still built and cached against the non-dev base
                // URL. Its requests then carry no token until the interceptor finds an account.
                L.e(TAG, "Missing account", new Exception());
            }

            Retrofit retrofit = prepareRetrofit(useDevDomain, context);
            tzService = getRealService(retrofit);
        }

        return tzService;
    }

    private static TeamZeusService getRealService(Retrofit retrofit) {
        return retrofit.create(TeamZeusService.class);
    }

    /**
     * Only clears the cache. Services already handed out keep their own Retrofit and OkHttp
     * client.
     */
    public static void removeService() {
        tzService = null;
    }

    /**
     * Nothing is cached here: each call builds a new Retrofit and OkHttp client. The caller
     * chooses the domain directly instead of it being read from the account.
     */
    public static TeamZeusLoginService getLoginService(@NonNull Context context, boolean useDevDomain) {
        Retrofit retrofit = prepareRetrofit(useDevDomain, context);
        return retrofit.create(TeamZeusLoginService.class);
    }

    @NonNull
    private static Retrofit prepareRetrofit(
            boolean useDevDomain,
            @NonNull Context context) {
        // The application context is captured so the interceptor, which runs on every request long
        // after this method returns, does not keep the passed-in context.
        final Context applicationContext = context.getApplicationContext();
        Interceptor parameterInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();

                HttpUrl.Builder urlBuilder = originalHttpUrl.newBuilder();

                // Added to every request, so each endpoint URL carries at least this one
                // parameter.
                urlBuilder.addQueryParameter("encodeHtml", "false");

                // The account and token are looked up again on each request. A token replaced
                // between requests is therefore picked up without rebuilding the client.
                Account account = TzAuthenticatorUtils.getAccount(applicationContext);
                if (account != null) {
                    AccountManager accountManager = AccountManager.get(applicationContext);
                    String authToken = null;
                    try {
                        // This blocks the thread it runs on, which is OkHttp's worker thread for
                        // enqueued calls or the caller's thread for execute. The true flag asks
                        // AccountManager to notify the user if authentication fails.
                        authToken = accountManager.blockingGetAuthToken(
                                account, "General access", true);
                    } catch (OperationCanceledException | AuthenticatorException e) {
                        // Cancellation and authenticator errors are swallowed, leaving authToken
                        // null so the request goes out without a token. An IOException from the
                        // same call is not caught here; it propagates out of intercept and fails
                        // the request.
                        L.e(TAG, "Cannot get authToken", e);
                    }
                    if (authToken != null) {
                        // The token travels as a query parameter, so it is part of the request
                        // URL.
                        urlBuilder.addQueryParameter("token", authToken);
                    }
                }

                HttpUrl url = urlBuilder.build();

                Request.Builder requestBuilder = original.newBuilder()
                        .url(url);
                try {
                    // addHeader appends rather than replaces the header. The value joins the app's
                    // versionCode with the Android release, manufacturer and model. For example,
                    // versionCode 42 on Android 9 gives text ending in "/42 (Android 9 ", followed
                    // by the manufacturer, a space, the model and ")".
                    requestBuilder.addHeader(
                            "User-Agent",
                            "ExampleApp/" + applicationContext.getPackageManager().getPackageInfo(
                                    applicationContext.getPackageName(),
                                    0
                            ).versionCode + " (Android " + Build.VERSION.RELEASE
                                    + " " + Build.MANUFACTURER
                                    + " " + Build.MODEL
                                    + ")"
                    );
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup only drops the User-Agent header; the request still
                    // proceeds.
                    L.w(TAG, e);
                }
                Request request = requestBuilder.build();
                // Hands the rewritten request on down the chain, so the logging interceptor and
                // the network see the extra parameters.
                return chain.proceed(request);
            }
        };

        // Request URLs carry the auth token, so they are not logged
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connecting and each read may take up to 30 seconds. No write timeout is set, so OkHttp's
        // default applies.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(parameterInterceptor);

        // Added after the parameter interceptor, so it would see the rewritten URL with the token
        // if its level were raised.
        clientBuilder.addInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // The "ixdaza.api.url" setting points runs and tests at a server on this machine.
        String baseUrl = System.getProperty("ixdaza.api.url",
                useDevDomain ? "https://dev.service.example":"https://api.service.example");
        // Relative paths such as api/auth.test resolve against this base URL. All response bodies
        // are parsed with the Gson from createGson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * Response dates are parsed with the Z pattern, which expects an offset written without a
     * colon, such as +0100. Outgoing dates are formatted separately by PathDate.
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
    }

    /**
     * Asynchronous by default. The callback fires later on Retrofit's callback executor, which on
     * Android is the main thread.
     */
    public static <T extends BaseResponse> void loadApiData(
            final Context context,
            Call<T> call,
            final LoadDataCallback<T> callback
    ) {
        loadApiData(context, call, callback, false);
    }

    /**
     * With sync true the call executes on the current thread, which on Android must not be the
     * main thread. In that case the callback runs before this method returns.
     */
    @SuppressWarnings("WeakerAccess")
    public static <T extends BaseResponse> void loadApiData(
            final Context context,
            Call<T> call,
            final LoadDataCallback<T> callback,
            boolean sync
    ) {
        L.d(TAG, "loadApiData(), context: " + context.toString());
        final Context applicationContext = context.getApplicationContext();
        final List<String> pathSegments = call.request().url().pathSegments();
        final String apiPath = pathSegments.get(pathSegments.size() - 1);
        L.d(TAG,"call api path: " + apiPath);

        if (sync) {
            try {
                // Only IOException becomes a failure result in this branch. Other exceptions
                // thrown by execute or by the callback propagate to the caller.
                final retrofit2.Response<T> response = call.execute();
                processResponse(applicationContext, response, apiPath, callback);
            } catch (IOException e) {
                processFailure(e, apiPath, callback);
            }
        } else {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                    L.d(TAG,"onResponse " + this);
                    processResponse(applicationContext, response, apiPath, callback);
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    L.d(TAG, "onFailure " + this);
                    // Retrofit reports both network errors and body-conversion errors here. Either
                    // way the result is an ApiError carrying the throwable, not a server error
                    // code.
                    processFailure(t, apiPath, callback);
                }
            });
        }
    }

    /**
     * There are three outcomes. An HTTP success whose body reports ok gives a data result. An HTTP
     * success whose body is not ok gives an ApiError with the server's error code. Any non-2xx
     * status gives an ApiError wrapping an IOException.
     */
    private static <T extends BaseResponse> void processResponse(
            Context context,
            retrofit2.Response<T> response,
            String apiPath,
            LoadDataCallback<T> callback
    ) {
        ApiResult<T> result;
        if (response.isSuccessful()) {
            T data = response.body();
            if (data.isOk()) {
                result = new ApiResult<>(data);
            } else {
                String error = data.getError();
                // For invalidAuth, invalidateActualAuthToken is called before the failure is
                // reported as usual. The call is not retried here.
                if ("invalidAuth".equals(error)) {
                    TzAuthenticatorUtils.invalidateActualAuthToken(context);
                }
                result = new ApiResult<>(new ApiResult.ApiError(apiPath, error));
            }
        } else {
            result = new ApiResult<>(
                    new ApiResult.ApiError(
                            apiPath,
                            new IOException("Response error (for " + apiPath + "): " + response.message())));
        }

        // Every branch reaches this line, so the callback is called exactly once per processed
        // response.
        callback.onLoadDone(result);
    }

    /**
     * Used for thrown errors. The resulting ApiError has a throwable, no errorCode, and
     * isApiErrorCode false.
     */
    private static <T extends BaseResponse> void processFailure(Throwable t, String apiPath, LoadDataCallback<T> callback) {
        ApiResult<T> result = new ApiResult<>(new ApiResult.ApiError(apiPath, t));
        callback.onLoadDone(result);
    }

    /**
     * Receives the single ApiResult of one load. Check isOk before reading getData or getApiError.
     */
    public interface LoadDataCallback<T> {
        void onLoadDone(ApiResult<T> result);
    }

    public enum ConversationFilter {
        ACTIVE("active"), ARCHIVED("archived"), ANNOUNCEMENT("announcement");

        private final String rawFilter;

        ConversationFilter(String rawFilter) {
            this.rawFilter = rawFilter;
        }

        @Override
        public String toString() {
            return rawFilter;
        }
    }

    /**
     * Interface for calling counterparty.
     */
    public interface TeamZeusService {

        /**
         * Every endpoint here is a GET with query parameters, including those that create or
         * change data. The one exception is fileUpload's multipart POST. The interceptor adds the
         * token and encodeHtml to each.
         */
        @GET("api/auth.test")
        Call<AuthTestResponse> authTest();

        @GET("api/calendar.event.confirm")
        Call<CalendarEventInfoCreateUpdateResponse> calendarEventConfirm(
                @Query("event") String eventId,
                @Query("confirmationState") Event.ConfirmationState confirmationState
        );

        /**
         * Each array element becomes its own repeated parameter, so guests {"a","b"} sends
         * guests=a&guests=b. Null arguments are left out of the URL. The start and end dates are
         * written through PathDate.toString.
         */
        @GET("api/calendar.event.create")
        Call<CalendarEventInfoCreateUpdateResponse> calendarEventCreate(
                @Query("name") String name,
                @Query("agenda") String agenda,
                @Query("start") PathDate start,
                @Query("end") PathDate end,
                @Query("isAllDay") boolean isAllDay,
                @Query("isPrivate") boolean isPrivate,
                @Query("confirmationState") Event.ConfirmationState confirmationState,
                @Query("resource") String resource,
                @Query("guests") String[] guests
        );

        @GET("api/calendar.event.info")
        Call<CalendarEventInfoCreateUpdateResponse> calendarEventInfo(
                @Query("event") String eventId
        );

        @GET("api/calendar.event.list")
        Call<CalendarEventListResponse> calendarEventList();

        @GET("api/calendar.event.update")
        Call<CalendarEventInfoCreateUpdateResponse> calendarEventUpdate(
                @Query("event") String eventId,
                @Query("name") String name,
                @Query("agenda") String agenda,
                @Query("start") PathDate start,
                @Query("end") PathDate end,
                @Query("isAllDay") boolean isAllDay,
                @Query("isPrivate") boolean isPrivate,
                @Query("confirmationState") Event.ConfirmationState confirmationState,
                @Query("resource") String resource,
                @Query("guests") String[] guests
        );

        @GET("api/chat.history")
        Call<ChatHistoryResponse> chatHistory(
                @Query("user") String userId,
                @Query("skip") int skip,
                @Query("take") int take
        );

        @GET("api/chat.list")
        Call<ChatListResponse> chatList();

        @GET("api/chat.markAsRead")
        Call<BaseResponse> chatMarkAsRead(
                @Query("user") String userId,
                @Query("ts") int ts
        );

        /**
         * Shares the message.send endpoint with conversationMessageSend. The two differ only in
         * sending user instead of conversation.
         */
        @GET("api/message.send")
        Call<MessageSendResponse> chatMessageSend(
                @Query("user") String userId,
                @Query("text") String text,
                @Query("files") String[] files
        );

        @GET("api/conversation.archive")
        Call<ConversationArchiveResponse> conversationArchive(
                @Query("conversation") String conversationId
        );

        @GET("api/conversation.create")
        Call<ConversationCreateResponse> conversationCreate(
                @Query("isAnnouncement") boolean isAnnouncement,
                @Query("subject") String subject,
                @Query("text") String text,
                @Query("files") String[] files,
                @Query("groupRecipients") String[] groupRecipients,
                @Query("userRecipients") String[] userRecipients,
                @Query("template") String template
        );

        @GET("api/conversation.history")
        Call<ConversationHistoryResponse> conversationHistory(
                @Query("conversation") String conversationId,
                @Query("skip") int skip,
                @Query("take") int take
        );

        @GET("api/conversation.list")
        Call<ConversationListResponse> conversationList(
                @Query("filter") ConversationFilter filter,
                @Query("group") String groupId,
                @Query("take") int take
        );

        @GET("api/conversation.markAsRead")
        Call<BaseResponse> conversationMarkAsRead(
                @Query("conversation") String conversationId,
                @Query("ts") int ts
        );

        @GET("api/message.send")
        Call<MessageSendResponse> conversationMessageSend(
                @Query("conversation") String conversationId,
                @Query("text") String text,
                @Query("files") String[] files
        );

        @GET("api/device.updatePushNotificationToken")
        Call<BaseResponse> deviceUpdatePushNotificationToken(
                @Query("pushNotificationToken") String pushNotificationToken
        );

        @GET("api/draft.list")
        Call<DraftListResponse> draftList();

        @Multipart
        @POST("api/file.upload")
        Call<FileUploadResponse> fileUpload(
                @Part MultipartBody.Part file
        );

        @GET("api/group.list")
        Call<GroupListResponse> groupList();

        @GET("api/inbox.list")
        Call<InboxListResponse> inboxList(
                @Query("filter") String filter
        );

        @GET("api/kudos.add")
        Call<BaseResponse> kudosAdd(
                @Query("kudo") String kudo,
                @Query("message") String message
        );

        @GET("api/kudos.list")
        Call<KudosListResponse> kudosList();

        @GET("api/later.add")
        Call<BaseResponse> laterAdd(
                @Query("conversations") String[] conversations,
                @Query("users") String[] users
        );

        @GET("api/later.list")
        Call<LaterListResponse> laterList(
                @Query("filter") String filter
        );

        @GET("api/later.remove")
        Call<BaseResponse> laterRemove(
                @Query("conversations") String[] conversations,
                @Query("users") String[] users
        );

        @GET("api/location.list")
        Call<LocationListResponse> locationList();

        @GET("api/recent.add")
        Call<RecentAddResponse> recentAdd(
                @Query("type") RecentListItem.Type type,
                @Query("entityId") String entityId
        );

        /**
         * The query key is type even though the Java parameter is called filter.
         */
        @GET("api/recent.list")
        Call<RecentListResponse> recentList(
                @Query("type") String filter
        );

        @GET("api/resource.list")
        Call<ResourceListResponse> resourceList();

        @GET("api/search.all")
        Call<SearchResponse> searchAll(
                @Query("query") String query,
                @Query("hitsPerPage") int hitsPerPage
        );

        @GET("api/template.list")
        Call<TemplateListResponse> templateList();

        /**
         * dueDate is a plain String here, so callers format it themselves, unlike the calendar
         * dates that go through PathDate.
         */
        @GET("api/todo.create")
        Call<TodoWithObjectResponse> todoCreate(
                @Query("name") String name,
                @Query("dueDate") String dueDate
        );

        @GET("api/todo.delete")
        Call<TodoWithRefResponse> todoDelete(
                @Query("todo") String todoId
        );

        @GET("api/todo.done")
        Call<TodoWithObjectResponse> todoDone(
                @Query("todo") String todoId
        );

        @GET("api/todo.list")
        Call<TodoListResponse> todoList();

        @GET("api/todo.move")
        Call<TodoWithRefResponse> todoMove(
                @Query("todo") String todoId,
                @Query("prevItemId") String prevItemId
        );

        @GET("api/todo.undone")
        Call<TodoWithObjectResponse> todoUndone(
                @Query("todo") String todo
        );

        @GET("api/todo.update")
        Call<TodoWithObjectResponse> todoUpdate(
                @Query("todo") String todoId,
                @Query("name") String name,
                @Query("dueDate") String dueDate,
                @Query("isDone") boolean isDone
        );

        @GET("api/user.list")
        Call<UserListResponse> userList();

        @GET("api/user.statusList")
        Call<UserStatusListResponse> userStatusList();

        @GET("api/user.updateLastActivity")
        Call<BaseResponse> userUpdateLastActivity();
    }

    /**
     * Interface for calling counterparty during login.
     */
    public interface TeamZeusLoginService {

        /**
         * Runs on a client from getLoginService, so the interceptor still adds a token whenever an
         * account already exists.
         */
        @GET("api/device.register")
        Call<DeviceRegisterResponse> deviceRegister(
                @Query("code") String code,
                @Query("type") String type,
                @Query("platform") String platform,
                @Query("name") String deviceName,
                @Query("pushNotificationToken") String pushNotificationToken
        );

        /**
         * Returns a raw JsonObject rather than a BaseResponse subclass. It therefore cannot be
         * passed to loadApiData, whose type bound requires BaseResponse.
         */
        @GET("api/device.requestCode")
        Call<JsonObject> deviceRequestCode(
                @Query("token") String token
        );
    }

    public static class PathDate {

        /**
         * SimpleDateFormat keeps mutable state, so each thread gets its own instance. Locale.US
         * keeps the digits ASCII whatever the device locale. The zone is the device's default.
         */
        private static final ThreadLocal<DateFormat> DF = new ThreadLocal<DateFormat>() {
            @Override
            public DateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            }
        };
        private final Date date;

        public PathDate(Date date) {
            this.date = date;
        }

        @Override
        public String toString() {
            String result = DF.get().format(date);
            // Older platforms format the zone without a colon
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Rewrites the final four digits as HH:MM, so +0100 becomes +01:00. This matches
                // what newer platforms already produce for ZZZZZ.
                result = result.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
            }
            return result;
        }
    }
}
