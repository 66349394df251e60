/*
 * Handles the action buttons on push notifications: marking a conversation or chat message as
 * read, deferring it for later, answering an event invitation, or recording a dismissal. Each
 * action first reports analytics. Apart from dismissal, each then reads the notification type from
 * the intent Uri's scheme-specific part and the target id from its fragment, and makes one
 * asynchronous API call. On success the callback cancels the notification using the tag carried in
 * the intent extras. On failure it passes the API error to ErrorHandler and the notification stays
 * shown. The event-confirmation path also writes the event returned by the server into the
 * calendar.
 */
package com.ixdaza.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;

import retrofit2.Call;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        L.d(TAG, "Action: " + action);
        // The three attend actions report the same analytics names and differ only in the
        // confirmation state they pass on. Dismissal only reports analytics and makes no API call.
        // Unknown actions are logged with a new exception so that a stack trace is recorded.
        switch (action) {
            case PushNotificationsUtils.ACTION_MARK_AS_READ:
                AnalyticsHelper.sendAppEntryEvent(context, "notification_mark_as_read");
                AnalyticsHelper.sendAction(context, "notification.markAsReadClick");
                markAsRead(context, intent);
                break;
            case PushNotificationsUtils.ACTION_RESOLVE_LATER:
                AnalyticsHelper.sendAppEntryEvent(context, "notification_resolve_later");
                AnalyticsHelper.sendAction(context, "notification.laterClick");
                resolveLater(context, intent);
                break;
            case PushNotificationsUtils.ACTION_ATTEND_YES:
                AnalyticsHelper.sendAppEntryEvent(context, "notification_event_confirm");
                AnalyticsHelper.sendAction(context, "notification.confirmClick");
                attend(context, intent, Event.ConfirmationState.CONFIRMED);
                break;
            case PushNotificationsUtils.ACTION_ATTEND_NO:
                AnalyticsHelper.sendAppEntryEvent(context, "notification_event_confirm");
                AnalyticsHelper.sendAction(context, "notification.confirmClick");
                attend(context, intent, Event.ConfirmationState.NO);
                break;
            case PushNotificationsUtils.ACTION_ATTEND_MAYBE:
                AnalyticsHelper.sendAppEntryEvent(context, "notification_event_confirm");
                AnalyticsHelper.sendAction(context, "notification.confirmClick");
                attend(context, intent, Event.ConfirmationState.MAYBE);
                break;
            case PushNotificationsUtils.ACTION_DELETE:
                AnalyticsHelper.sendAppEntryEvent(context, "notification_delete");
                AnalyticsHelper.sendAction(context, "notification.delete");
                break;
            default:
                L.e(TAG, "Unknown action: " + action, new Exception());
                break;
        }
    }

    private void markAsRead(final Context context, final Intent intent) {
        Uri data = intent.getData();
        final PushNotificationsUtils.NotificationType type =
                PushNotificationsUtils.NotificationType.valueOf(data.getSchemeSpecificPart());
        final String messageId = data.getFragment();
        // The timestamp defaults to -1 when the extra is missing and is sent to the server as is.
        final int messageTimeStamp = intent.getIntExtra(PushNotificationsUtils.EXTRA_MESSAGE_TS, -1);

        Call<BaseResponse> call = null;
        switch (type) {
            case CONVERSATION_MESSAGE:
                call = Api.getService(context).conversationMarkAsRead(messageId, messageTimeStamp);
                break;
            case CHAT_MESSAGE:
                call = Api.getService(context).chatMarkAsRead(messageId, messageTimeStamp);
                break;
            default:
                L.e(TAG, "Unknown type", new Exception());
                break;
        }
        // The callback captures the context and intent because the tag extra is read only after
        // the call completes.
        Api.loadApiData(context, call, new Api.LoadDataCallback<BaseResponse>() {
            @Override
            public void onLoadDone(ApiResult<BaseResponse> result) {
                if (result.isOk()) {
                    L.d(TAG, "load done ok");
                    // Cancelling only after a successful response keeps the notification visible
                    // when the request fails, so the action can be tried again.
                    closeNotification(context, intent.getStringExtra(PushNotificationsUtils.EXTRA_NOTIFICATION_TAG));
                } else {
                    ErrorHandler.handleApiError(context, result.getApiError(), new Exception());
                }
            }
        });
    }

    private void resolveLater(final Context context, final Intent intent) {
        Uri data = intent.getData();
        final PushNotificationsUtils.NotificationType type =
                PushNotificationsUtils.NotificationType.valueOf(data.getSchemeSpecificPart());
        final String messageId = data.getFragment();
        String conversationId[] = null;
        String userId[] = null;

        // The type decides which array receives the id: conversation messages fill the
        // conversation ids and chat messages fill the user ids; the other array stays null in the
        // laterAdd request.
        switch (type) {
            case CONVERSATION_MESSAGE:
                conversationId = new String[]{messageId};
                break;
            case CHAT_MESSAGE:
                userId = new String[]{messageId};
                break;
            default:
                L.e(TAG, "Unknown type", new Exception());
                break;
        }

        Call<BaseResponse> call = Api.getService(context).laterAdd(conversationId, userId);
        Api.loadApiData(context, call, new Api.LoadDataCallback<BaseResponse>() {
            @Override
            public void onLoadDone(ApiResult<BaseResponse> result) {
                if (result.isOk()) {
                    L.d(TAG, "load done ok");
                    closeNotification(context, intent.getStringExtra(PushNotificationsUtils.EXTRA_NOTIFICATION_TAG));
                } else {
                    ErrorHandler.handleApiError(context, result.getApiError(), new Exception());
                }
            }
        });
    }

    private void attend(final Context context,
                        final Intent intent,
                        final Event.ConfirmationState confirmationState) {
        Uri data = intent.getData();
        // validates the notification type; throws on an unknown one
        PushNotificationsUtils.NotificationType.valueOf(data.getSchemeSpecificPart());
        final String eventId = data.getFragment();
        // Here the Uri fragment is an event id rather than a message id, and the type parsed above
        // is not used for anything else.
        Call<CalendarEventInfoCreateUpdateResponse> call =
                Api.getService(context).calendarEventConfirm(eventId, confirmationState);
        Api.loadApiData(context, call, new Api.LoadDataCallback<CalendarEventInfoCreateUpdateResponse>() {
            @Override
            public void onLoadDone(ApiResult<CalendarEventInfoCreateUpdateResponse> result) {
                if (result.isOk()) {
                    L.d(TAG, "load done ok");
                    closeNotification(context, intent.getStringExtra(PushNotificationsUtils.EXTRA_NOTIFICATION_TAG));
                    // The calendar is updated from the event in the response, so the local copy
                    // matches the confirmation state the server recorded.
                    CalendarSyncUtils.updateOrCreateEvent(context,
                            result.getData().getEvent());
                } else {
                    ErrorHandler.handleApiError(context, result.getApiError(), new Exception());
                }
            }
        });
    }

    private void closeNotification(Context context, String tag) {
        // A notification is cancelled only when both this tag and the fixed inbox id match the
        // ones it was posted with; a null tag matches only a notification that was posted without
        // a tag.
        NotificationManagerCompat.from(context).cancel(tag, PushNotificationsUtils.NOTIFICATION_INBOX_ID);
    }
}
