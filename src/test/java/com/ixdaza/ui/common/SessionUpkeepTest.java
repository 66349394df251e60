/*
 * Checks, against the API server, that a resumed screen reports presence and that an auth failure
 * signs out everywhere. Presence is read as Bob through user.statusList: Alice's lastActivity is
 * null before sign-in, set after resume, and changed once the main looper is advanced a minute.
 * Restarting the server on the same port loses every session. The next ping must then remove the
 * account and show an invalid-auth dialog on each open screen, and confirming them finishes both
 * activities.
 */
package com.ixdaza.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.ui.main.MainActivity;
import com.ixdaza.ui.user.UserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import apistub.ApiServer;

/** The presence ping while a screen is resumed, and the forced sign-out on invalid auth. */
@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Alice's last activity as another user sees it, or null. */
    private String aliceLastActivity(String token) throws Exception {
        // Finds u1 in the list. A missing and a JSON-null lastActivity both give null, and a list
        // without u1 fails the test.
        for (JsonElement u : api(token, "user.statusList").getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals("u1")) {
                JsonElement last = u.getAsJsonObject().get("lastActivity");
                return last == null || last.isJsonNull() ? null : last.getAsString();
            }
        }
        throw new AssertionError("no u1");
    }

    @Test
    public void resumedScreenPingsEveryMinuteAndInvalidAuthClosesEveryScreen() throws Exception {
        String bob = tokenOf("2222");
        assertNull(aliceLastActivity(bob));
        ActivityController<MainActivity> mainScreen = startSignedIn("1111");
        MainActivity main = mainScreen.get();
        waitFor("ping on resume", () -> aliceLastActivity(bob) != null);

        String first = aliceLastActivity(bob);
        // Waiting over a second lets the next ping store a value different from first.
        Thread.sleep(1100); // the server keeps whole seconds
        // Advancing the main looper by a minute runs the scheduled ping without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("ping a minute later", () -> !first.equals(aliceLastActivity(bob)));

        // A second screen on top; then the server forgets every session (restart on the same port)
        mainScreen.pause();
        // Main is paused and the user list is now the resumed screen, yet both must end with a
        // dialog.
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class).setup().get();
        int port = server.getPort();
        server.stop();
        // Reusing the port keeps the app's URL valid, while the new server has no sessions.
        server = ApiServer.start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("account removed", () -> TzAuthenticatorUtils.getAccount(app) == null);
        // Expects one dialog per screen: main and the user list.
        waitFor("dialogs", () -> ShadowDialog.getShownDialogs().size() == 2);

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog d : dialogs) {
            assertEquals(app.getString(R.string.global_error_invalid_auth),
                    String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText()));
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling runs the button handlers, after which both screens must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : new Activity[]{main, users}) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
