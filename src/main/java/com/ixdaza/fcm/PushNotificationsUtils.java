/*
 * Turns the server inbox into Android notifications and routes taps on them back into the app. A
 * push calls onInboxNotification, which fetches the whole inbox and passes it to
 * processInboxToNotifications. That method maps each item to a type and id, posts a notification
 * for items newer than a stored date, and cancels notifications whose tag no longer appears. The
 * set of tags and the newest date persist in private preferences, so each run is compared with the
 * previous one. Each notification carries a tz:TYPE#id data URI that navigateTo later parses, and
 * a static foreground flag silences notifications while the app is visible.
 */
package com.ixdaza.fcm;

import android.accounts.Account;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.InboxListResponse;
import com.ixdaza.data.stores.InboxStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

/**
 * Holds only static members; state kept between calls is the foreground flag and the
 * NotificationPreferences file.
 */
public class PushNotificationsUtils {

    private static final String TAG = "PushNotificationsUtils";

    /*
     * Broadcasts
     */

    /**
     * Sent after inbox items have been processed into notifications.
     */
    public static final String BROADCAST_NEW_INBOX_NOTIFICATION = "BROADCAST_NEW_INBOX_NOTIFICATION";

    /*
     * Notifications
     */

    public static final int NOTIFICATION_INBOX_ID = 1;
    /**
     * Inbox notifications all share NOTIFICATION_INBOX_ID and are told apart by their tag.
     */
    public static final int NOTIFICATION_PERMISSIONS_ID = 2;

    /*
     * Notification intent actions
     */

    public static final String ACTION_VIEW = "com.ixdaza.notification.VIEW";
    /**
     * Only VIEW opens MainActivity; DELETE and the actions below are sent as broadcasts to
     * NotificationReceiver.
     */
    public static final String ACTION_DELETE = "com.ixdaza.notification.DELETE";
    public static final String ACTION_RESOLVE_LATER = "com.ixdaza.notification.RESOLVE_LATER";
    public static final String ACTION_MARK_AS_READ = "com.ixdaza.notification.MARK_AS_READ";
    public static final String ACTION_ATTEND_YES = "com.ixdaza.notification.ATTEND_YES";
    public static final String ACTION_ATTEND_NO = "com.ixdaza.notification.ATTEND_NO";
    public static final String ACTION_ATTEND_MAYBE = "com.ixdaza.notification.ATTEND_MAYBE";

    /*
     * Intent extras
     */

    static final String EXTRA_MESSAGE_TS = "EXTRA_MESSAGE_TS";
    /**
     * Both extras ride on broadcast intents only; the message ts is 0 for calendar events.
     */
    static final String EXTRA_NOTIFICATION_TAG = "EXTRA_NOTIFICATION_TAG";

    /*
     * Preferences
     */
    
    private static final String KEY_LAST_NOTIFICATIONS = "KEY_LAST_NOTIFICATIONS";
    /**
     * The set key keeps the tags shown after the last run, and the date key keeps the largest item
     * time in milliseconds seen so far.
     */
    private static final String KEY_LAST_DATE = "KEY_LAST_DATE";

    /**
     * When true, new notifications get no default sound, vibration or lights; already posted ones
     * are unaffected.
     */
    private static boolean isAppForeground = false;

    /**
     * Constant names are written into the intent data URI and read back with valueOf in
     * navigateTo, so a name must round-trip unchanged.
     */
    public enum NotificationType {
        CONVERSATION_MESSAGE, CHAT_MESSAGE, CALENDAR_EVENT
    }

    /**
     * Reads the current FCM token on an AsyncTask background thread and uploads it only when an
     * account exists; a failed upload is passed to ErrorHandler with the application context
     * captured before the call.
     */
    public static void sendRegistrationToServer(final Context context) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                L.d(TAG, "Refreshed token received");

                //Register only if user is logged in
                Account account = TzAuthenticatorUtils.getAccount(context);

                final Context applicationContext = context.getApplicationContext();

                // With no account, the token is read but not sent.
                if (account != null) {
                    Call<BaseResponse> call = Api.getService(context).deviceUpdatePushNotificationToken(refreshedToken);
                    Api.loadApiData(context, call, new Api.LoadDataCallback<BaseResponse>() {
                        @Override
                        public void onLoadDone(ApiResult<BaseResponse> result) {
                            if (!result.isOk()) {
                                ErrorHandler.handleApiError(applicationContext, result.getApiError(), true, new Exception());
                            }
                        }
                    });
                }

                return null;
            }

        };
        asyncTask.execute();
    }


    /*
     Notifications
     */

    private static Intent prepareIntent(Context context, Intent intent,
                                        String actionType, NotificationType notificationType, String notificationTypeId) {

        intent.setAction(actionType);
        // Uri.fromParts builds, for example, tz:CHAT_MESSAGE#42, from which navigateTo takes the
        // type (scheme-specific part) and the id (fragment). Because action and data differ per
        // notification and per button, PendingIntents that all use request code 0 still do not
        // match one another.
        intent.setData(Uri.fromParts("tz", notificationType.name(), notificationTypeId));

        return intent;
    }

    private static PendingIntent preparePendingIntent(Context context, String actionType,
                                                      NotificationType notificationType, String notificationTypeId) {
        Intent intent = new Intent(context, MainActivity.class);
        prepareIntent(context, intent, actionType, notificationType, notificationTypeId);
        // CLEAR_TOP clears activities above an existing MainActivity instead of stacking another
        // copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this intent be sent only once.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

    private static PendingIntent prepareBroadcastPendingIntent(Context context, String actionType,
                                                               NotificationType notificationType, String notificationTypeId,
                                                               String tag) {
        // Calendar actions use this overload, which sends a message ts of 0.
        return prepareBroadcastPendingIntent(context, actionType, notificationType, notificationTypeId, tag, 0);
    }

    private static PendingIntent prepareBroadcastPendingIntent(Context context, String actionType,
                                                               NotificationType notificationType, String notificationTypeId,
                                                               String tag, int messageTs) {
        // Targets NotificationReceiver; the action plus data URI identify the PendingIntent, so
        // each button of each notification gets its own.
        Intent intent = new Intent(context, NotificationReceiver.class);
        prepareIntent(context, intent, actionType, notificationType, notificationTypeId);
        intent.putExtra(EXTRA_NOTIFICATION_TAG, tag);
        intent.putExtra(EXTRA_MESSAGE_TS, messageTs);

        // Tag and message ts travel as extras, which do not take part in PendingIntent matching;
        // a re-posted notification updates them, so its actions carry the newest message's ts.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds one notification: a content intent opening MainActivity, a delete intent broadcast to
     * the receiver, and per-type category, subtext and action buttons. Message types get
     * resolve-later and mark-as-read buttons carrying the message ts. Calendar events get attend
     * yes, no and maybe buttons plus an event subtext.
     */
    private static Notification prepareNotification(Context context, String tag, String title, String text,
                                                    NotificationType notificationType, String notificationTypeId, String messageId,
                                                    int messageTs, long when, boolean sound) {

        PendingIntent pendingIntent = preparePendingIntent(context, ACTION_VIEW,
                notificationType, notificationTypeId);
        PendingIntent pendingDeleteIntent = prepareBroadcastPendingIntent(context, ACTION_DELETE,
                notificationType, notificationTypeId, tag, messageTs);

        String category = null;
        String substring = null;

        List<Pair<String, PendingIntent>> actions = new ArrayList<>();

        switch (notificationType) {
            case CONVERSATION_MESSAGE:
            case CHAT_MESSAGE:
                category = NotificationCompat.CATEGORY_MESSAGE;

                actions.add(new Pair<>(context.getString(R.string.notification_action_resolve_later),
                        prepareBroadcastPendingIntent(context, ACTION_RESOLVE_LATER,
                                notificationType, notificationTypeId, tag, messageTs)));

                actions.add(new Pair<>(context.getString(R.string.notification_action_mark_as_read),
                        prepareBroadcastPendingIntent(context,
                                ACTION_MARK_AS_READ, notificationType, notificationTypeId, tag, messageTs)));
                break;
            case CALENDAR_EVENT:
                category = NotificationCompat.CATEGORY_EVENT;

                actions.add(new Pair<>(context.getString(R.string.notification_action_attend),
                        prepareBroadcastPendingIntent(context, ACTION_ATTEND_YES,
                                notificationType, notificationTypeId, tag)));
                actions.add(new Pair<>(context.getString(R.string.notification_action_no),
                        prepareBroadcastPendingIntent(context, ACTION_ATTEND_NO,
                                notificationType, notificationTypeId, tag)));
                actions.add(new Pair<>(context.getString(R.string.notification_action_maybe),
                        prepareBroadcastPendingIntent(context, ACTION_ATTEND_MAYBE,
                                notificationType, notificationTypeId, tag)));

                substring = context.getString(R.string.notification_substring_event);
                break;
            default:
                // Logs and leaves category, subtext and actions empty; the notification is still
                // built.
                L.e(TAG, "Unknown notification type " + notificationType, new Exception());
                break;
        }

        // A null or empty body is replaced by a fixed string, so the expanded text below is never
        // blank.
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.notification_empty_message);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(substring)
                .setCategory(category)
                .setWhen(when)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingDeleteIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        for (Pair<String, PendingIntent> action : actions) {
            builder.addAction(0, action.first, action.second);
        }

        // Defaults are enabled only when the app is in the background and the caller asked for
        // sound. For example, an inbox.changed push passes sound false and posts silently, even in
        // the background.
        if (!isAppForeground && sound) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setDefaults(0);
        }

        // The BigTextStyle constructor attaches itself to the builder, so build() below includes
        // the expanded text.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        bigTextStyle.bigText(text);

        return builder.build();
    }

    public static void onInboxNotification(final Context context, final boolean sound) {
        // Fetches the full inbox with the ALL filter rather than one changed item, so each push
        // reconciles every inbox notification against the current list.
        Call<InboxListResponse> call = Api.getService(context).inboxList(InboxStore.InboxFilter.ALL.text);
        Api.loadApiData(context, call, new Api.LoadDataCallback<InboxListResponse>() {
            @Override
            public void onLoadDone(ApiResult<InboxListResponse> result) {
                if (result.isOk()) {
                    processInboxToNotifications(context, result.getData().getItems(), sound);
                } else {
                    ErrorHandler.handleApiError(context, result.getApiError(), new Exception());
                }
            }
        });
    }

    public static void cancelInboxNotification(@NonNull Context context,
                                               NotificationType notificationType, String notificationTypeId) {
        // Builds the same tag used when posting, so this removes exactly the notification for that
        // chat sender, conversation or event.
        String tag = prepareNotificationTag(notificationType, notificationTypeId);
        NotificationManagerCompat.from(context).cancel(tag, NOTIFICATION_INBOX_ID);
    }

    /**
     * Show notification and send broadcast.
     */
    private static void processInboxToNotifications(final Context context, List<TzListItem> items,
                                                    final boolean sound) {
        SharedPreferences preferences = getSharedPreferences(context);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Copied because the set returned by getStringSet must not be modified. As items are
        // matched, their tags are removed, leaving only stale tags.
        Set<String> lastNotifications = new HashSet<>(preferences.getStringSet(KEY_LAST_NOTIFICATIONS, new HashSet<String>()));
        Set<String> newNotifications = new HashSet<>();

        // On the first run lastDate is 0, so every item counts as newer and is posted.
        long lastDate = preferences.getLong(KEY_LAST_DATE, 0);
        long newDate = lastDate;

        for (TzListItem item : items) {
             String notificationTitle = null;
             String notificationContent = null;
             long notificationInserted = 0;

             NotificationType notificationType = null;
             String notificationTypeId = null;

             String messageId = null;
             int messageTs = -1;

             switch (item.getType()) {
                 case CHAT:
                     notificationType = NotificationType.CHAT_MESSAGE;
                     // Chat notifications are keyed by sender, so several messages from one person
                     // share a tag and the last one processed replaces the earlier ones.
                     notificationTypeId = item.getMessage().getCreatedById();

                     messageId = item.getMessage().getId();
                     messageTs = item.getMessage().getTs();

                     User chatUser = UserStore.getUser(item.getMessage().getCreatedById());
                     if (chatUser != null) {
                         notificationTitle = chatUser.getFullName();
                     } else {
                         notificationTitle = "New message from chat";
                     }

                     notificationContent = item.getMessage().getContent();
                     notificationInserted = item.getMessage().getInserted().getTime();
                     break;
                 case CONVERSATION:

                     notificationType = NotificationType.CONVERSATION_MESSAGE;
                     // Conversation notifications are keyed by conversation id, with the subject
                     // as title and the sender's name prefixed to the body when known.
                     notificationTypeId = item.getConversation().getId();

                     messageId = item.getMessage().getId();
                     messageTs = item.getMessage().getTs();

                     notificationTitle = item.getConversation().getSubject();

                     User user = UserStore.getUser(item.getMessage().getCreatedById());
                     if (user != null) {
                         notificationContent = user.getFullName() + ": " + item.getMessage().getContent();
                     } else {
                         notificationContent = item.getMessage().getContent();
                     }
                     notificationInserted = item.getMessage().getInserted().getTime();
                     break;

                 case EVENT:
                 case EVENT_NOTIFICATION:
                     notificationType = NotificationType.CALENDAR_EVENT;
                     notificationTypeId = item.getEvent().getId();

                     messageId = null;
                     // Events have no message; a ts of 0 matches what the calendar action intents
                     // send.
                     messageTs = 0;

                     notificationTitle = item.getEvent().getName();
                     notificationContent = item.getEvent().getTimeRangeAsString(context);
                     notificationInserted = item.getEvent().getUpdated().getTime();

                     // Also update calendar events.
                     CalendarSyncUtils.updateOrCreateEvent(context, item.getEvent());
                     break;

                 default:
                     // notificationType stays null, so the item is skipped below and none of its
                     // tags are posted, kept or counted for the date.
                     L.e(TAG, "Unknown type", new Exception());
                     break;
             }

             if (notificationType != null) {
                 String tag = prepareNotificationTag(notificationType, notificationTypeId);

                 // Only items newer than the stored date are posted. Example: with lastDate 1000
                 // and items at 900 and 1200, only the 1200 item is posted, any existing
                 // notification for the 900 item is left as it is, and newDate becomes 1200.
                 if (notificationInserted > lastDate) {
                     Notification notification = prepareNotification(context, tag, notificationTitle, notificationContent,
                             notificationType, notificationTypeId, messageId, messageTs,
                             notificationInserted, sound);

                     // A tag already showing is replaced in place rather than added as a second
                     // notification.
                     notificationManager.notify(
                             tag,
                             NOTIFICATION_INBOX_ID,
                             notification);
                 }


                 // Every recognised item is kept whether or not it was posted, so only tags that
                 // disappeared from the inbox stay in lastNotifications and are cancelled below.
                 newNotifications.add(tag);
                 lastNotifications.remove(tag);
                 newDate = Math.max(newDate, notificationInserted);
             }
        }

        // Cancel old notifications.
        for (String notificationTag : lastNotifications) {
            // Cancelling a tag that is no longer displayed has no effect.
            notificationManager.cancel(notificationTag, NOTIFICATION_INBOX_ID);
        }

        // The stored tag set is replaced wholesale, and apply writes asynchronously.
        preferences.edit()
            .putStringSet(KEY_LAST_NOTIFICATIONS, newNotifications)
            .putLong(KEY_LAST_DATE, newDate)
            .apply();

        // Send broadcast BROADCAST_NEW_INBOX_NOTIFICATION
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_NEW_INBOX_NOTIFICATION));
    }

    private static String prepareNotificationTag(NotificationType notificationType, String notificationTypeId) {
        // Example: CHAT_MESSAGE with id u7 gives type-CHAT_MESSAGE-id-u7; a null id becomes the
        // text null.
        return "type-" + notificationType.name() + "-id-" + notificationTypeId;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("NotificationPreferences", Context.MODE_PRIVATE);
    }

    /*
     Navigation
     */

    public static void navigateTo(MainActivity mainActivity, Uri data) {
        String typeText = data.getSchemeSpecificPart();
        // valueOf throws IllegalArgumentException for text that is not a constant name, so data
        // must have the shape prepareIntent produces.
        NotificationType notificationType = NotificationType.valueOf(typeText);

        String notificationTypeId = data.getFragment();

        Fragment fragment = null;

        switch (notificationType) {
            case CONVERSATION_MESSAGE:
                fragment = ConversationHistoryFragment.newInstance(notificationTypeId);
                break;
            case CHAT_MESSAGE:
                fragment = ChatHistoryFragment.newInstance(notificationTypeId);
                break;
            case CALENDAR_EVENT:
                fragment = null;
                // Calendar events open in the Android calendar instead of an in-app screen, so
                // fragment stays null and nothing is replaced.
                CalendarSyncUtils.showEventInAndroidCalendar(mainActivity, notificationTypeId);
                break;
            default:
                L.e(TAG, "Unknown type", new Exception());
                break;
        }

        if (fragment != null) {
            mainActivity.replaceMainFragmentWithBackStack(fragment);
        }
    }

    /*
     App is foreground
     */

    public static boolean isAppForeground() {
        return isAppForeground;
    }

    public static void setIsAppForeground(boolean isAppForeground) {
        // Read only when a notification is built, so a change does not alter notifications already
        // posted.
        PushNotificationsUtils.isAppForeground = isAppForeground;
    }

}
