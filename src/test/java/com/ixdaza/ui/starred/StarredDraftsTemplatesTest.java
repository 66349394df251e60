/*
 * Robolectric tests that drive MainActivity's drawer into the starred, drafts and templates
 * screens and check them against the test server. Each test signs in as "1111" and uses
 * openAndPull, which picks the drawer item, runs the fragment transaction and pulls the screen's
 * SwipeRefreshLayout. waitFor then polls until the list, title or spinner reaches the expected
 * state. The starred test first seeds a message through the server API so there is something to
 * like. The failure test stops the server before it pulls.
 */
package com.ixdaza.ui.starred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.main.MainActivity;
import com.ixdaza.ui.starred.list.StarredListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StarredDraftsTemplatesTest extends AppTestBase {

    private MainActivity activity;

    @Test
    public void messageLikedInChatShowsInStarredAfterPullAndOpensTheChat() throws Exception {
        // The message is sent before the activity starts, so the chat opened below already holds a
        // message with a like button.
        api(tokenOf("2222"), "message.send", "user", "u1", "text", "Ship it");
        activity = startSignedIn("1111").get();
        activity.replaceMainFragmentWithBackStack(ChatHistoryFragment.newInstance("u2"));
        waitFor("chat", () -> isShown(activity.findViewById(R.id.btn_like)));
        activity.findViewById(R.id.btn_like).performClick();
        final String alice = tokenOf("1111");
        // The like reaches the server asynchronously. Waiting until kudos.list holds exactly one
        // item keeps the starred pull from running before the like is stored.
        waitFor("liked", () -> api(alice, "kudos.list").getAsJsonArray("items").size() == 1);

        final View starred = openAndPull(R.id.nav_starred, R.id.layout_swipe_refresh);
        final RecyclerView list = (RecyclerView) starred.findViewById(R.id.list);
        // The pull has finished only when there is one row and it carries the liked text. The
        // spinner check that follows confirms that refreshing was switched off.
        waitFor("starred", () -> list.getChildCount() == 1 && texts(list).contains("Ship it"));
        assertFalse(((SwipeRefreshLayout) starred.findViewById(R.id.layout_swipe_refresh)).isRefreshing());
        // Tapping the row opens the chat titled with the other user's name. Back must then return
        // to StarredListFragment, which shows the chat was put on the back stack.
        list.getChildAt(0).performClick();
        waitFor("chat opened", () -> "Bob Marsh".equals(String.valueOf(activity.getTitle())));
        activity.onBackPressed();
        waitFor("back", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StarredListFragment);
    }

    @Test
    public void pullLoadsDraftsAndTemplatesWithSubjectTextAndTime() throws Exception {
        activity = startSignedIn("1111").get();
        // Alice's one draft, then every template
        final View drafts = openAndPull(R.id.nav_drafts, R.id.layout_swipe_refresh_empty);
        // \S.* matches the time line, whose text varies from run to run, so only its non-blank
        // start is checked.
        waitFor("drafts", () -> texts(drafts.findViewById(R.id.list)).matches("Quarterly plan\nGoals for the next quarter:\n\\S.*\n"));
        final View templates = openAndPull(R.id.nav_templates, R.id.layout_swipe_refresh_empty);
        waitFor("templates", () -> texts(templates.findViewById(R.id.list)).matches(
                "Weekly status\nDone:\nNext:\nBlocked:\n\\S.*\nOffice closed\nThe office is closed on\n\\S.*\n"));
        // Once rows are present, the empty-state swipe layout must be hidden.
        assertFalse(isShown(templates.findViewById(R.id.layout_swipe_refresh_empty)));
    }

    @Test
    public void failedLoadStopsTheSpinnerAndShowsTheError() throws Exception {
        activity = startSignedIn("1111").get();
        // With the server down, the pull can only fail with a network error.
        server.stop();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) openAndPull(R.id.nav_starred, R.id.layout_swipe_refresh)
                .findViewById(R.id.layout_swipe_refresh);
        waitFor("spinner stops", () -> !swipe.isRefreshing());
        // The failure must both stop the spinner and show the network error text as the latest
        // toast.
        assertEquals(activity.getString(R.string.error_message_network), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the drawer's screen and pulls on its (empty) list. */
    private View openAndPull(int drawerItem, int swipeLayout) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // Idling the main looper runs the drawer's fragment transaction, so findFragmentById
        // returns the new screen rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The caller names the layout to pull: the empty-state one for drafts and templates, and
        // the list's own for starred.
        pull((SwipeRefreshLayout) screen.findViewById(swipeLayout));
        return screen;
    }
}
