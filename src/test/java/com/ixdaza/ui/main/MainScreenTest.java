/*
 * Exercises MainActivity's navigation as a signed-in user. The first test covers the drawer
 * header's account menu, each drawer screen with its toolbar title, popping them with back, and
 * choosing the inbox to clear the back stack. The second test queries the search suggestion
 * provider the same way SearchView would, using the authority, selection and intent action read
 * from the searchable xml. It then delivers the picked suggestion and a submitted query as new
 * intents, and each must open the chat or the search results. shows waits for both the fragment
 * type in the main container and the toolbar title.
 */
package com.ixdaza.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.data.model.SearchItemMessage;
import com.ixdaza.data.model.SearchSection;
import com.ixdaza.search.SearchUtils;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.draft.list.DraftListFragment;
import com.ixdaza.ui.inbox.InboxFragment;
import com.ixdaza.ui.otherconversation.list.OtherConversationFragment;
import com.ixdaza.ui.search.SearchListFragment;
import com.ixdaza.ui.starred.list.StarredListFragment;
import com.ixdaza.ui.template.list.TemplateListFragment;
import com.ixdaza.ui.todo.TodoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    private MainActivity activity;

    @Test
    public void drawerOpensScreensWithTheirTitlesBackReturnsArrowShowsAccountMenu() throws Exception {
        activity = startSignedIn("1111").get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        final View header = nav.getHeaderView(0);
        View accountMenu = nav.getHeaderView(1);
        // The header shows the user's name and job title, one line each.
        waitFor("header", () -> texts(header).equals("Alice Novak\nProject manager\n"));
        header.findViewById(R.id.image_arrow).performClick();
        // The first arrow click shows the two sync entries and the second click hides them again.
        assertEquals("Contacts sync\nCalendar sync\n", texts(accountMenu));
        header.findViewById(R.id.image_arrow).performClick();
        assertFalse(accountMenu.isShown());

        // items, screens and titles line up by index.
        int[] items = {R.id.nav_other_conversations, R.id.nav_todos, R.id.nav_starred, R.id.nav_drafts, R.id.nav_templates};
        Class<?>[] screens = {OtherConversationFragment.class, TodoListFragment.class, StarredListFragment.class,
                DraftListFragment.class, TemplateListFragment.class};
        int[] titles = {R.string.other_conversations_title, R.string.todo_title, R.string.starred_title,
                R.string.drafts_title, R.string.template_title};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric draws no frames: the drawer's closing animation is run to its end here
            drawer.closeDrawer(GravityCompat.START, false);
            shows(screens[i], activity.getString(titles[i]));
        }
        // Starts at items.length - 2, because the first back press leaves templates and shows
        // drafts (index 3); the loop ends at i = -1, where the inbox shows.
        for (int i = items.length - 2; i >= -1; i--) {
            activity.onBackPressed();
            shows(i < 0 ? InboxFragment.class : screens[i], activity.getString(i < 0 ? R.string.inbox_title : titles[i]));
        }
        nav.getMenu().performIdentifierAction(R.id.nav_drafts, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_inbox, 0);
        shows(InboxFragment.class, activity.getString(R.string.inbox_title));
        // Picking the inbox from the drawer after drafts must leave the back stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pickedSuggestionAndSubmittedQueryOpenWhatWasFound() throws Exception {
        // One message from the bob token to u1 gives search exactly one hit.
        api(tokenOf("2222"), "message.send", "user", "u1", "text", "Quarterly numbers");
        ActivityController<MainActivity> main = startSignedIn("1111");
        activity = main.get();

        // What the toolbar's SearchView asks while the user types, per the searchable xml
        XmlResourceParser searchable = activity.getResources().getXml(R.xml.searchable);
        // Skips to the first start tag, the searchable root, whose android attributes are read by
        // namespace.
        while (searchable.next() != XmlPullParser.START_TAG) {
        }
        String ns = "http://schemas.android.com/apk/res/android";
        String suggest = "content://" + searchable.getAttributeValue(ns, "searchSuggestAuthority") + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/";
        String selection = searchable.getAttributeValue(ns, "searchSuggestSelection");
        Cursor hits = activity.getContentResolver().query(Uri.parse(suggest + "quarterly"), null,
                selection, new String[]{"quarterly"}, null);
        // The lower-case term finds the capitalised message.
        assertEquals(1, hits.getCount());
        // a query of spaces finds nothing, and is no error
        assertEquals(0, activity.getContentResolver().query(Uri.parse(suggest + "%20%20"), null,
                selection, new String[]{"  "}, null).getCount());
        hits.moveToFirst();
        // The message's text is carried in the suggestion's second text column.
        assertEquals("Quarterly numbers", hits.getString(hits.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
        // a message hit that names neither a user nor a conversation gives no row
        assertNull(SearchUtils.prepareSearchItemInfo(SearchSection.Type.MESSAGE, new SearchItemMessage()));
        // and the intent it sends when the user picks the suggestion
        main.newIntent(new Intent(searchable.getAttributeValue(ns, "searchSuggestIntentAction"),
                Uri.parse(hits.getString(hits.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "/"
                        + hits.getString(hits.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)))));
        shows(ChatHistoryFragment.class, "Bob Marsh");

        // A submitted query opens the search results screen, titled with the query itself.
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "numbers"));
        shows(SearchListFragment.class, "numbers");
        final RecyclerView results = (RecyclerView) activity.findViewById(R.id.list);
        // One result, flattened as its section header, the sender and the message text.
        waitFor("results", () -> texts(results).equals("Message\nBob Marsh\nQuarterly numbers\n"));
        results.getChildAt(0).performClick();
        shows(ChatHistoryFragment.class, "Bob Marsh");
    }

    /** Waits for the screen in the main content and its title in the toolbar. */
    private void shows(final Class<?> screen, final String title) throws Exception {
        waitFor(title, () -> screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                && title.equals(String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle())));
    }
}
