/*
 * Checks the other-conversations screen and its paging. The first test creates 55 ordinary
 * conversations, one archived and one announcement, with no recipients. It checks that the active
 * tab loads 50, then 55 after scrolling to the end, and that each other tab lists only its one
 * conversation. The second test drives EndlessRecyclerOnScrollListener on a bare RecyclerView and
 * checks that it asks for more once each time the data grows. list() finds a pager tab's list by
 * its page fragment tag.
 */
package com.ixdaza.ui.otherconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdaza.R;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.ui.common.adapter.TzListRecyclerViewAdapter;
import com.ixdaza.ui.common.listener.EndlessRecyclerOnScrollListener;
import com.ixdaza.ui.conversation.ConversationTestBase;
import com.ixdaza.ui.main.MainActivity;
import com.ixdaza.ui.otherconversation.list.OtherConversationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherConversationTest extends ConversationTestBase {

    @Test
    public void tabsListTheirConversationsAndLoadMoreAtTheEnd() throws Exception {
        String alice = tokenOf("1111");
        for (int i = 1; i <= 55; i++) {
            create(alice, "Topic " + i, false);
        }
        // The archived and announcement conversations must not count toward the 55 in the active
        // tab.
        api(alice, "conversation.archive", "conversation", create(alice, "Old plan", false));
        create(alice, "Release", true);
        MainActivity activity = startSignedIn("1111").get();

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_other_conversations, 0);
        OtherConversationFragment host = waitForMain(activity, OtherConversationFragment.class);
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.pager);
        RecyclerView active = list(host, 0);
        // The first page holds 50, and the newest, Topic 55, comes first.
        waitFor("first page", () -> active.getAdapter().getItemCount() == 50);
        assertTrue(texts(active.getChildAt(0)).contains("Topic 55"));
        // Scrolling far past the end reaches the last row, which makes the listener ask for the
        // next page: 50 + 5 = 55.
        active.scrollBy(0, 100000);
        waitFor("next page", () -> active.getAdapter().getItemCount() == 55);

        pager.setCurrentItem(1);
        waitFor("archived", () -> list(host, 1).getChildCount() == 1 && texts(list(host, 1)).contains("Old plan"));
        pager.setCurrentItem(2);
        waitFor("announcements", () -> list(host, 2).getChildCount() == 1 && texts(list(host, 2)).contains("Release"));
        // Closing the filter banner goes back to the active tab
        ((View) list(host, 2).getParent().getParent()).findViewById(R.id.btn_close_filter_message).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void endlessListenerAsksOncePerGrowthOfTheList() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        // As in the conversation lists: a page replaces the data, a loading row shows while one is asked for
        TzListRecyclerViewAdapter adapter = new TzListRecyclerViewAdapter(null, null);
        // 60 copies of one item are enough to fill the screen, so scrolling can reach an end.
        List<TzListItem> items = new ArrayList<>(Collections.nCopies(60, new TzListItem()));
        adapter.setData(items);
        list.setAdapter(adapter);
        int[] asked = {0};
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                asked[0]++;
                // Adds the loading row, just as a list does while a page is being asked for.
                adapter.setLoading();
            }
        });
        activity.setContentView(list);

        // Three scrolls to the bottom per page must make only one request: after 60 items, asked
        // is 1, and after growing to 120, it is 2.
        for (int page = 1; page <= 2; page++) {
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                list.scrollBy(0, 100000);
            }
            assertEquals(page, asked[0]);
            items.addAll(Collections.nCopies(60, new TzListItem()));
            // The same list, now grown by 60 items, replaces the adapter's data, and that growth
            // lets the listener ask once more.
            adapter.setData(items);
        }
    }

    /** The list of the pager's tab at that position, once it is created. */
    private static RecyclerView list(OtherConversationFragment host, int position) throws Exception {
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        // Waits until the tab's page fragment exists and has a view.
        waitFor("tab " + position, () -> host.getChildFragmentManager().findFragmentByTag(tag) != null
                && host.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (RecyclerView) host.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
    }
}
