/*
 * Drives the app's messaging service with hand-built data messages and checks what follows. Each
 * new inbox item gets one notification, keyed by its type and id, and the open inbox list
 * refreshes. Taps open MainActivity on the right screen, action buttons call the server and cancel
 * their notification, and items that have left the inbox are cancelled. Pushes for another user or
 * team, or with no type, are dropped, directory and calendar pushes request syncs, and the push
 * token reaches the server. Each test signs in through startSignedIn, acts as other users through
 * tokenOf and api, and polls asynchronous results with waitFor.
 */
package com.ixdaza.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Collections;

/** Pushes become notifications and syncs, the push token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the app's NotificationManager; every helper reads posted and
     * cancelled notifications through it.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Set by signInAndFillInbox and read by the tests and helpers afterwards; they stay null in
     * tests that skip it.
     */
    private String bob, convId, eventId;

    private String aliceToken() {
        // peekAuthToken only reads the cached token of the app's account for the "General access"
        // type, so server calls made with it act as the signed-in user without prompting.
        return AccountManager.get(app).peekAuthToken(TzAuthenticatorUtils.getAccount(app), "General access");
    }

    /** Bob writes Alice a chat message, opens a conversation with her and invites her to an event. */
    private ActivityController<MainActivity> signInAndFillInbox() throws Exception {
        // The items below are all addressed to u1, which the assertions treat as the signed-in
        // user.
        ActivityController<MainActivity> main = startSignedIn("1111");
        bob = tokenOf("2222");
        api(bob, "message.send", "user", "u1", "text", "Hi Alice");
        // The conversation's server id is kept because the notification tag is built from it.
        convId = api(bob, "conversation.create", "isAnnouncement", "false", "subject", "Plan", "text", "Agenda", "userRecipients", "u1")
                .getAsJsonObject("conversation").get("id").getAsString();
        // Repeated "guests" pairs invite both u1 and u2.
        eventId = api(bob, "calendar.event.create", "name", "Review", "start", "2030-01-01T10:00:00Z", "end", "2030-01-01T11:00:00Z",
                "isAllDay", "false", "isPrivate", "false", "guests", "u1", "guests", "u2").getAsJsonObject("event").get("id").getAsString();
        return main;
    }

    /** FCM's part: delivers a data message to the app's messaging service. */
    private void push(String user, String team, String type) {
        // The JSON is concatenated without escaping, so the arguments must hold no quotes; a null
        // type leaves the "type" field out entirely, which the drop test uses.
        String json = "{\"user\":\"" + user + "\",\"team\":\"" + team + "\"" + (type == null ? "" : ",\"type\":\"" + type + "\"") + "}";
        // A fresh service is built and created for every push, and onMessageReceived runs directly
        // on the test thread with the payload under the "default" key.
        Robolectric.buildService(TzFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("default", json)));
    }

    private void pushInbox(String type) throws Exception {
        // User and team come from UserStore, so this push always matches the signed-in session.
        push(UserStore.getUserId(app), UserStore.getTeamId(app), type);
    }

    private Notification shown(String type, String id) {
        // Tags follow "type-<TYPE>-id-<id>" under the shared inbox id, e.g. shown("CHAT_MESSAGE",
        // "u2") looks up tag "type-CHAT_MESSAGE-id-u2"; the result is null once that notification
        // is cancelled.
        return notifications.getNotification("type-" + type + "-id-" + id, PushNotificationsUtils.NOTIFICATION_INBOX_ID);
    }

    private void tapAction(Notification n, int titleRes) throws Exception {
        for (Notification.Action a : n.actions) {
            // Actions are matched by their visible title against the resource string, and the
            // first match has its PendingIntent sent.
            if (app.getString(titleRes).equals(String.valueOf(a.title))) {
                a.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no action " + app.getString(titleRes));
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private void waitForNotifications(int count) throws Exception {
        // The wait ends only at exactly this count, so an extra or missing notification keeps it
        // waiting until waitFor gives up.
        waitFor(count + " notifications", () -> notifications.size() == count);
    }

    @Test
    public void inboxPushPostsOneNotificationPerItemRefreshesListAndTapOpensIt() throws Exception {
        ActivityController<MainActivity> main = signInAndFillInbox();
        RecyclerView newItems = (RecyclerView) main.get().findViewById(R.id.list);
        // The list starts empty, so reaching three items later can only come from the broadcast
        // refresh.
        assertEquals(0, newItems.getAdapter().getItemCount());

        pushInbox("inbox.itemAdded");
        // Three inbox items give three notifications: the chat is keyed by the sender's id u2, the
        // conversation and event by their server ids.
        waitForNotifications(3);
        assertEquals("Bob Marsh", text(shown("CHAT_MESSAGE", "u2"), Notification.EXTRA_TITLE));
        assertEquals("Plan", text(shown("CONVERSATION_MESSAGE", convId), Notification.EXTRA_TITLE));
        assertEquals("Review", text(shown("CALENDAR_EVENT", eventId), Notification.EXTRA_TITLE));
        // The new-inbox broadcast refreshed the open inbox list
        waitFor("inbox list refreshed", () -> newItems.getAdapter().getItemCount() == 3);

        // Tapping the chat notification while MainActivity is on top (singleTop: onNewIntent)
        shadowOf(app).clearNextStartedActivities();
        // Sending the content intent records an activity start that the application shadow hands
        // back next.
        shown("CHAT_MESSAGE", "u2").contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationsUtils.ACTION_VIEW, tap.getAction());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivering the intent to the running controller takes the onNewIntent path.
        main.newIntent(tap);
        waitFor("chat opened", () -> main.get().getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ChatHistoryFragment);

        // Tapping the conversation notification when MainActivity is not running (onCreate)
        shown("CONVERSATION_MESSAGE", convId).contentIntent.send();
        // A new MainActivity built from the started intent and taken through its full lifecycle
        // covers the path where the app is not running.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor("conversation opened", () -> fresh.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ConversationHistoryFragment);
    }

    @Test
    public void notificationActionsReachServerAndCloseNotification() throws Exception {
        signInAndFillInbox();
        pushInbox("inbox.itemAdded");
        waitForNotifications(3);

        tapAction(shown("CONVERSATION_MESSAGE", convId), R.string.notification_action_resolve_later);
        // Polls the server's later list until its JSON contains the conversation id.
        waitFor("conversation in later", () -> api(aliceToken(), "later.list", "filter", "all").toString().contains(convId));
        waitFor("conversation notification closed", () -> shown("CONVERSATION_MESSAGE", convId) == null);

        tapAction(shown("CHAT_MESSAGE", "u2"), R.string.notification_action_mark_as_read);
        // The chat counts as read once the inbox JSON no longer contains a "chat" key.
        waitFor("chat read", () -> !api(aliceToken(), "inbox.list", "filter", "all").toString().contains("\"chat\""));
        waitFor("chat notification closed", () -> shown("CHAT_MESSAGE", "u2") == null);

        Notification event = shown("CALENDAR_EVENT", eventId);
        // The two arrays pair by index: no gives "no", maybe gives "maybe", attend gives
        // "confirmed".
        int[] actions = {R.string.notification_action_no, R.string.notification_action_maybe, R.string.notification_action_attend};
        String[] states = {"no", "maybe", "confirmed"};
        for (int i = 0; i < actions.length; i++) {
            // The event notification is read once and each action is tapped in turn; each answer
            // replaces u1's previous state on the server.
            tapAction(event, actions[i]);
            // The match relies on the guest object starting with id then confirmationState in that
            // order in the event info JSON.
            String expected = "{\"id\":\"u1\",\"confirmationState\":\"" + states[i] + "\"";
            waitFor("event " + states[i], () -> api(bob, "calendar.event.info", "event", eventId).toString().contains(expected));
        }
        // After the three answers no notification is left, so answering the event closed it as
        // well.
        waitForNotifications(0);
    }

    @Test
    public void markAsReadOnARepostedChatNotificationReadsTheNewestMessage() throws Exception {
        startSignedIn("1111");
        bob = tokenOf("2222");
        api(bob, "message.send", "user", "u1", "text", "one");
        pushInbox("inbox.itemAdded");
        waitForNotifications(1);
        api(bob, "message.send", "user", "u1", "text", "two");
        pushInbox("inbox.itemAdded");
        // The second push reposts under the same tag, replacing the text rather than adding a
        // notification.
        waitFor("reposted", () -> "two".equals(text(shown("CHAT_MESSAGE", "u2"), Notification.EXTRA_TEXT)));

        tapAction(shown("CHAT_MESSAGE", "u2"), R.string.notification_action_mark_as_read);
        waitForNotifications(0);
        // Marking the reposted notification as read has to cover the newest message, otherwise the
        // chat would still be in the inbox.
        assertFalse(api(aliceToken(), "inbox.list", "filter", "all").toString().contains("\"chat\""));
    }

    @Test
    public void itemsThatLeftTheInboxAreCancelledOnTheNextPush() throws Exception {
        signInAndFillInbox();
        pushInbox("inbox.itemAdded");
        waitForNotifications(3);

        // Alice reads the chat on another device; the server then tells of the change
        api(aliceToken(), "chat.markAsRead", "user", "u2", "ts", String.valueOf(Integer.MAX_VALUE));
        // An inbox.changed push makes the app reread the inbox and cancel notifications for items
        // no longer in it.
        pushInbox("inbox.changed");
        waitForNotifications(2);
        assertNull(shown("CHAT_MESSAGE", "u2"));
        assertNotNull(shown("CONVERSATION_MESSAGE", convId));
    }

    @Test
    public void pushForAnotherUserOrTeamIsDropped() throws Exception {
        signInAndFillInbox();
        // Three pushes that must each be dropped: wrong user, no type, wrong team.
        push("u2", UserStore.getTeamId(app), "inbox.itemAdded");
        pushInbox(null);
        push(UserStore.getUserId(app), "t-other", "inbox.itemAdded");
        // With no positive condition to wait for, the main looper is idled 50 times with 20 ms
        // sleeps, about one second, to let any stray work post something.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, notifications.size());
    }

    @Test
    public void failedActionLeavesNotificationUp() throws Exception {
        signInAndFillInbox();
        pushInbox("inbox.itemAdded");
        waitForNotifications(3);

        // With the server stopped, the action's request fails.
        server.stop();
        tapAction(shown("CHAT_MESSAGE", "u2"), R.string.notification_action_mark_as_read);
        waitFor("error shown", () -> app.getString(R.string.error_message_network).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(shown("CHAT_MESSAGE", "u2"));
    }

    @Test
    public void directoryAndCalendarPushesStartSyncs() throws Exception {
        startSignedIn("1111");
        Account account = TzAuthenticatorUtils.getAccount(app);
        pushInbox("directory.changed");
        // A directory push requests one contacts sync and no calendar sync; the true argument
        // makes getStatus create an empty status instead of returning null.
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests);
        assertEquals(0, ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY, true).syncRequests);
        pushInbox("calendar.changed");
        // A calendar push then adds one calendar sync request.
        assertEquals(1, ShadowContentResolver.getStatus(account, CalendarContract.AUTHORITY).syncRequests);
    }

    @Test
    public void pushTokenReachesServerAtSignInAndOnRefresh() throws Exception {
        startSignedIn("1111");
        String token = FirebaseInstanceId.getInstance().getToken();
        // Sign-in alone already sent the current token to the server.
        assertEquals(token, server.pushTokenOf(aliceToken()));

        // Overwriting the server's record with "stale" means only a resend can make the values
        // equal again.
        api(aliceToken(), "device.updatePushNotificationToken", "pushNotificationToken", "stale");
        Robolectric.buildService(TzFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        waitFor("token sent again", () -> token.equals(server.pushTokenOf(aliceToken())));
    }

    @Test
    public void syncWithoutPermissionPostsMissingPermissionNotification() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        // The adapter as ContactsSyncService makes it (the class is package-private)
        Constructor<?> make = Class.forName("com.ixdaza.sync.contacts.ContactsSyncAdapter").getDeclaredConstructor(Context.class, boolean.class);
        make.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) make.newInstance(app, true);
        // cancelAll clears anything posted earlier, so the assertion below counts only the
        // adapter's notification.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertEquals(0, notifications.size());

        // As the SyncManager does: on a worker thread, for the app's account
        Account account = new Account("alice@example.com", TzAuthenticatorUtils.getAccountType(app));
        // The adapter runs on its own thread, as sync adapters do, and join makes the assertion
        // wait for it to finish.
        Thread sync = new Thread(() -> adapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY,
                app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY), new SyncResult()));
        sync.start();
        sync.join();
        // With WRITE_CONTACTS denied, the adapter posts the "permission not granted" notification,
        // tagged "errorNotification" under the permissions id.
        assertEquals(app.getString(R.string.global_permission_not_granted_notification_title),
                text(notifications.getNotification("errorNotification", PushNotificationsUtils.NOTIFICATION_PERMISSIONS_ID), Notification.EXTRA_TITLE));
    }
}
