/*
 * Receives FCM data messages and dispatches them by event type once they are confirmed to be for
 * the signed-in user and team. The payload's default entry is parsed with Gson into a small user,
 * team and type holder. Inbox events refresh notifications through PushNotificationsUtils, and
 * directory and calendar events start a contacts or calendar sync. Messages that fail to parse, do
 * not match, or carry an unknown type are only logged.
 */
package com.ixdaza.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.L;

public class TzFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "TzFirebaseMessagingService";

    /**
     * Gson fills these fields from JSON keys of the same names, and any absent key stays null.
     */
    private class Message {
        String user;
        String team;
        String type;
    }

    /**
     * Called when message is received.
     *
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        L.d(TAG, "onMessageReceived()");
        L.d(TAG, "From: " + remoteMessage.getFrom());

        L.d(TAG, "Message data payload: " + remoteMessage.getData());

        L.d(TAG, "Message type: " + remoteMessage.getMessageType());

        // The "default" entry holds the message as JSON with user, team and type.
        String messageAsText = remoteMessage.getData().get("default");
        Gson gson = new Gson();
        Message message = null;
        try {
            message = gson.fromJson(messageAsText, Message.class);
        } catch (JsonSyntaxException e) {
            L.e(TAG, "Error parsing push notification message", e);
        }

        if (message != null) {
            String userId = UserStore.getUserId(this);
            String teamId = UserStore.getTeamId(this);

            // A null or different user or team drops the message, so a push for another account or
            // team is ignored.
            if (message.user == null || !message.user.equals(userId) ||
                    message.team == null || !message.team.equals(teamId)) {
                L.w(TAG, "Notification is for team&user " + message.team + ", " + message.user +
                        " but current team&user is " + teamId + ", " + userId,
                        new Exception());
                return;
            }

            boolean sound = false;

            // Switching on a null String would throw, so a missing type becomes the empty string
            // and falls to default. inbox.itemAdded sets sound and falls through to inbox.changed,
            // so both refresh the inbox but only an added item may play sound.
            switch(message.type != null ? message.type : "") {
                case "inbox.itemAdded":
                    sound = true;
                case "inbox.changed":
                    PushNotificationsUtils.onInboxNotification(this, sound);
                    break;

                case "directory.changed":
                    ContactsSyncUtils.syncNow(getApplicationContext());
                    break;

                case "calendar.changed":
                    CalendarSyncUtils.syncNow(getApplicationContext());
                    break;

                default:
                    L.e(TAG, "Notification for unknown type: " + message.type, new Exception());
                    break;
            }
        } else {
            L.w(TAG, "Notification missing message.", new Exception());
        }
    }
}
