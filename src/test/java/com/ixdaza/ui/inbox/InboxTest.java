/*
 * Checks the inbox screen's three tabs against the server: New, Later and the recents tab. The bob
 * token sends a conversation, a chat message and calendar invitations to u1 before the user signs
 * in. The tests then pick row menu items or click rows, and check both the lists and the server's
 * records. Tabs are reached through pager() and tabFragmentView, which look up the inbox fragment
 * in the main container each time, so they keep working after back presses.
 */
package com.ixdaza.ui.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.group.GroupDetailFragment;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends AppTestBase {

    private MainActivity activity;

    @Test
    public void rowMenusReachTheServerAndTheInboxReloads() throws Exception {
        String bob = tokenOf("2222");
        api(bob, "conversation.create", "isAnnouncement", "false", "subject", "Budget", "text", "Q3", "userRecipients", "u1");
        // answers and menuItems line up by index: yes gives confirmed, no gives no, maybe gives
        // maybe.
        String[] answers = {"confirmed", "no", "maybe"};
        int[] menuItems = {R.id.action_item_yes, R.id.action_item_no, R.id.action_item_maybe};
        for (String answer : answers) {
            // One invitation per answer, each with u1 as guest, so that each can be answered
            // separately.
            api(bob, "calendar.event.create", "name", "Meet " + answer, "start", "2030-01-01T10:00:00Z",
                    "end", "2030-01-01T11:00:00Z", "isAllDay", "false", "isPrivate", "false", "guests", "u1");
        }
        activity = startSignedIn("1111").get();
        String alice = tokenOf("1111");
        final RecyclerView news = tab(0);
        // Four rows: the Budget conversation plus the three invitations, which the first tab's
        // title also counts.
        waitFor("new items", () -> news.getChildCount() == 4);
        assertEquals("New (4)", pager().getAdapter().getPageTitle(0).toString());

        for (int i = 0; i < answers.length; i++) {
            final String event = "Meet " + answers[i];
            // For example, at i=0 the row Meet confirmed gets action_item_yes, and the server must
            // then hold a confirmationState of confirmed.
            pick(row(news, event), menuItems[i]);
            waitFor(event + " answered", () -> !texts(news).contains(event));
            // Matches the whole event list's text, so this checks that some event has the answer's
            // state.
            assertTrue(api(alice, "calendar.event.list").toString().contains("\"confirmationState\":\"" + answers[i]));
        }

        pick(row(news, "Budget"), R.id.action_item_resolve_later);
        final RecyclerView later = tab(1);
        // Resolve-later moves Budget out of New and into Later; both sides must change before the
        // Later title is read.
        waitFor("in later", () -> texts(later).contains("Budget") && news.getAdapter().getItemCount() == 0);
        assertEquals("Later (1)", pager().getAdapter().getPageTitle(1).toString());
        pick(row(later, "Budget"), R.id.action_item_remove_from_later);
        waitFor("back in new", () -> texts(news).contains("Budget") && later.getAdapter().getItemCount() == 0);
        // Mark-as-read empties New; the server's inbox count and later list must then both be
        // empty too.
        pick(row(news, "Budget"), R.id.action_item_mark_as_read);
        waitFor("read", () -> news.getAdapter().getItemCount() == 0);
        assertEquals(0, api(alice, "inbox.list", "filter", "all").get("inboxItemsCount").getAsInt());
        assertEquals(0, api(alice, "later.list", "filter", "all").getAsJsonArray("items").size());

        // the empty recents tab shows its picture, not a spinner, once loaded and when shown again
        tab(2);
        // The empty recents tab must show its picture once loaded; leaving for tab 0 and coming
        // back checks that it is not replaced by the progress bar.
        waitFor("recents loaded", () -> isShown(tabFragmentView(2).findViewById(R.id.image_center)));
        tab(0);
        tab(2);
        assertTrue(isShown(tabFragmentView(2).findViewById(R.id.image_center)));
        assertFalse(isShown(tabFragmentView(2).findViewById(R.id.progress_bar)));
    }

    @Test
    public void rowsOpenChatConversationAndGroup() throws Exception {
        String bob = tokenOf("2222");
        api(bob, "message.send", "user", "u1", "text", "Lunch?");
        api(bob, "conversation.create", "isAnnouncement", "false", "subject", "Budget", "text", "Q3", "userRecipients", "u1");
        // The recent group is added with the signed-in user's own token before the activity
        // starts, so the recents tab lists Developers.
        api(tokenOf("1111"), "recent.add", "type", "group", "entityId", "g1");
        activity = startSignedIn("1111").get();

        // Each click must open its screen with the given toolbar title, and then back returns to
        // the inbox, so the next tab() call finds InboxFragment again.
        row(tab(0), "Lunch?").performClick();
        openedThenBack(ChatHistoryFragment.class, "Bob Marsh");
        row(tab(0), "Budget").performClick();
        openedThenBack(ConversationHistoryFragment.class, "Budget");
        row(tab(2), "Developers").performClick();
        openedThenBack(GroupDetailFragment.class, "Developers");
    }

    private ViewPager pager() {
        return (ViewPager) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.pager);
    }

    /** Shows the tab and gives its list. */
    private RecyclerView tab(int position) throws Exception {
        // Waits for the inbox first, because it may just have come back from another screen;
        // setCurrentItem skips the scroll animation, and idling lets the page fragment be created.
        waitFor("inbox", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment);
        pager().setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) tabFragmentView(position).findViewById(R.id.list);
    }

    private View tabFragmentView(int position) {
        // The page fragments are found by the tag form that FragmentPagerAdapter gives its pages:
        // android:switcher, the pager's id, then the position.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static View row(final RecyclerView list, final String text) throws Exception {
        // A one-element array lets the lambda hand back the row; each poll scans the shown
        // children and keeps the last one whose text contains the wanted text.
        final View[] found = new View[1];
        waitFor("row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                found[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks the item from the row's menu; the row's section must offer it. */
    private static void pick(View row, int itemId) {
        // Opens the row's popup, asserts the wanted item is visible in it, and calls the popup's
        // click listener directly with that item.
        row.findViewById(R.id.btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        assertTrue(item.isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    private void openedThenBack(final Class<? extends Fragment> screen, final String title) throws Exception {
        waitFor(title, () -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                && title.equals(String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle())));
        // Pressing back must return to the inbox for the next row click.
        activity.onBackPressed();
    }
}
