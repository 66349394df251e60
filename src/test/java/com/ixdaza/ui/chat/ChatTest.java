/*
 * Tests the chat screen against the API server, seeding and checking Bob's side through direct API
 * calls with his token. openChatWithBob seeds his messages, signs Alice in and opens the chat.
 * openChat, row and send are public static so the attachments test drives the same screen. Offline
 * cases set the ixdaza.api.url property to a stopped server, calling Api.removeService after each
 * change, and later switch back to the running server.
 */
package com.ixdaza.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apistub.ApiServer;

/** A chat with Bob, opened as the inbox and the user picker open it, as Alice. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {
    private ActivityController<MainActivity> main;
    private RecyclerView list;
    private String bob;

    @After
    public void closeApp() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Bob writes `count` messages, then Alice signs in and opens the chat with him. */
    private void openChatWithBob(int count) throws Exception {
        bob = tokenOf("2222");
        for (int i = 1; i <= count; i++) {
            api(bob, "message.send", "user", "u1", "text", "hello " + i);
        }
        main = startSignedIn("1111");
        // Only 50 messages load at first, so the row wait is capped. With 60 sent, the rest appear
        // only after scrolling.
        list = openChat(main, "u2", Math.min(count, 50));
    }

    /** Opens the chat through MainActivity and waits until the list holds `rows` messages. */
    public static RecyclerView openChat(ActivityController<MainActivity> main, String userId, int rows) throws Exception {
        // The fragment transaction is asynchronous, so the container is polled until it holds the
        // chat fragment before its list is read.
        main.get().replaceMainFragmentWithBackStack(ChatHistoryFragment.newInstance(userId));
        waitFor("chat screen", () -> main.get().getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof ChatHistoryFragment);
        RecyclerView list = main.get().getSupportFragmentManager().findFragmentById(R.id.container)
                .getView().findViewById(R.id.list);
        // Waiting for the row count makes sure the first history page is loaded and bound.
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The row that shows this text, laid out on the screen. */
    public static View row(RecyclerView list, String text) {
        // Scrolls to each position and advances the main looper 20 ms so a holder is bound for it,
        // because findViewHolderForAdapterPosition sees only laid-out rows. Fails with an
        // AssertionError when no row matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Matching is by substring over the row's texts. That is why "hello 1\n" is used to
            // find the oldest message without also matching "hello 10".
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Does not wait for the result, so callers poll for whatever the send should change.
     */
    public static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_message_to_send)).setText(text);
        activity.findViewById(R.id.btn_send_message).performClick();
    }

    private JsonArray bobsHistory() throws Exception {
        return api(bob, "chat.history", "user", "u1", "skip", "0", "take", "50").getAsJsonArray("messages");
    }

    @Test
    public void opensChatMarksItReadAndSendsTextToBobsInbox() throws Exception {
        String alice = tokenOf("1111");
        openChatWithBob(1);
        assertTrue(texts(row(list, "hello 1")).contains("Bob"));
        // Opening the chat must set Alice's readTs to the ts of message 0, the newest one.
        waitFor("marked as read", () -> {
            JsonObject seen = api(alice, "chat.history", "user", "u2", "take", "50");
            return seen.get("readTs").getAsInt() == seen.getAsJsonArray("messages").get(0).getAsJsonObject().get("ts").getAsInt();
        });

        send(main.get(), "hi Bob");
        waitFor("sent", () -> bobsHistory().size() == 2);
        // Bob's first inbox item must be the chat from u1, carrying the text just sent.
        JsonObject inboxItem = api(bob, "inbox.list", "filter", "all").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("u1", inboxItem.get("userId").getAsString());
        assertEquals("hi Bob", inboxItem.getAsJsonObject("message").get("content").getAsString());
        waitFor("two rows", () -> list.getAdapter().getItemCount() == 2);
        row(list, "hi Bob");
    }

    @Test
    public void scrollingToTheOldestMessageLoadsTheNextPage() throws Exception {
        openChatWithBob(60);
        // Position 49 is the 50th and oldest loaded row. Reaching it loads the other 10 messages,
        // giving 60.
        list.scrollToPosition(49);
        waitFor("next page", () -> list.getAdapter().getItemCount() == 60);
        row(list, "hello 1\n");
    }

    @Test
    public void failedSendShowsResendWhichSendsItAgain() throws Exception {
        openChatWithBob(1);
        // A server started and stopped at once leaves a base URL where nothing listens, so the
        // send fails.
        ApiServer down = ApiServer.start(0);
        down.stop();
        System.setProperty("ixdaza.api.url", down.getBaseUrl());
        Api.removeService();
        send(main.get(), "while offline");
        waitFor("resend button", () -> row(list, "while offline").findViewById(R.id.resend).isShown());
        // The failed message never reached Bob, who still has only his own message.
        assertEquals(1, bobsHistory().size());

        System.setProperty("ixdaza.api.url", server.getBaseUrl());
        Api.removeService();
        row(list, "while offline").findViewById(R.id.resend).performClick();
        waitFor("resent", () -> bobsHistory().size() == 2);
        assertEquals("while offline", bobsHistory().get(0).getAsJsonObject().get("content").getAsString());
        // After a successful resend the button is GONE, not just hidden.
        assertEquals(View.GONE, row(list, "while offline").findViewById(R.id.resend).getVisibility());
    }

    /** Send tapped before the upload service is bound does nothing; a message sent before any history arrived shows with it. */
    @Test
    public void sendBeforeTheChatIsReady() throws Exception {
        bob = tokenOf("2222");
        api(bob, "message.send", "user", "u1", "text", "hello 1");
        main = startSignedIn("1111");
        ApiServer down = ApiServer.start(0);
        down.stop();
        System.setProperty("ixdaza.api.url", down.getBaseUrl());
        Api.removeService();
        // The chat opens while the API is unreachable, and executePendingTransactions attaches the
        // fragment at once, so the first send comes before any history.
        main.get().replaceMainFragmentWithBackStack(ChatHistoryFragment.newInstance("u2"));
        main.get().getSupportFragmentManager().executePendingTransactions();
        send(main.get(), "too early");
        // The only outcome awaited for the early send is the network-error toast from the failed
        // history load.
        waitFor("history failed", () -> main.get().getString(R.string.error_message_network).equals(ShadowToast.getTextOfLatestToast()));

        System.setProperty("ixdaza.api.url", server.getBaseUrl());
        Api.removeService();
        // The fragment is already attached, so the activity finds its list directly.
        list = (RecyclerView) main.get().findViewById(R.id.list);
        send(main.get(), "hi Bob");
        // Two rows are Bob's "hello 1" and "hi Bob". Bob's history size of 2 confirms "too early"
        // was never sent.
        waitFor("two rows", () -> list.getAdapter().getItemCount() == 2);
        row(list, "hi Bob");
        assertEquals(2, bobsHistory().size());
    }

    @Test
    public void likeAndLaterReachTheServer() throws Exception {
        String alice = tokenOf("1111");
        openChatWithBob(1);
        // The like must set kudosCount to 1 on the server and show a liked-by line naming Alice.
        // The chat-later menu item must then put the chat with u2 in Alice's later list.
        row(list, "hello 1").findViewById(R.id.btn_like).performClick();
        waitFor("liked", () -> bobsHistory().get(0).getAsJsonObject().get("kudosCount").getAsInt() == 1);
        waitFor("liked by shown", () -> row(list, "hello 1").findViewById(R.id.tv_liked_by).isShown());
        assertTrue(texts(row(list, "hello 1")).contains("Alice"));

        shadowOf(main.get()).clickMenuItem(R.id.action_chat_later);
        waitFor("in later", () -> api(alice, "later.list", "filter", "all").getAsJsonArray("items").size() == 1);
        assertEquals("u2", api(alice, "later.list", "filter", "all").getAsJsonArray("items").get(0).getAsJsonObject()
                .get("userId").getAsString());
    }
}
