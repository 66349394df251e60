/*
 * Robolectric test of picking a user from the drawer. MainActivity starts UserListActivity for a
 * result. The test builds that activity itself from the captured intent, checks its rows and the
 * contacts dialog, and then hands the result back to MainActivity, which must open the chosen
 * user's chat. names and firstText read each row's first non-empty text by a depth-first walk of
 * its views.
 */
package com.ixdaza.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.databinding.FragmentUserListItemBinding;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserListTest extends AppTestBase {

    /** Drawer -> user list (active, without me) -> avatar offers contacts sync; a row opens its chat. */
    @Test
    public void drawerPicksUserAndOpensChat() throws Exception {
        final MainActivity main = startSignedIn("1111").get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_users, 0);
        // Robolectric does not start the activity; the shadow only records the intent and request,
        // and the test picks them up here.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserListActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the captured intent, so the list sees the same extras that MainActivity sent.
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, started.intent).setup().get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.list);
        // The rows load asynchronously. The count of three is the point at which the list is
        // complete.
        waitFor("user rows", () -> rv.getChildCount() == 3);
        // Alice (signed in) and Eve (inactive) are left out
        assertEquals("[Bob Marsh, Carol Diaz, Dan Weber]", names(rv).toString());

        // Without the contacts permission the avatar asks whether to set up contacts sync
        DataBindingUtil.<FragmentUserListItemBinding>getBinding(rv.getChildAt(0)).layoutUserImage.performClick();
        // Idling lets the dialog that the click posted actually show before ShadowDialog is asked
        // for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(list.getString(R.string.contacts_user_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog must not close the list.
        assertFalse(list.isFinishing());
        dialog.dismiss();

        // Row 1 is Carol Diaz. Tapping it finishes the list with RESULT_OK, and the result must
        // carry the user id u3, checked below through the chat fragment's ARG_USER_ID.
        rv.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Robolectric does not route the result between activities, so it is delivered to
        // MainActivity by hand with the list's code and intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor("chat", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatHistoryFragment);
        assertEquals("u3", main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getArguments().getString("ARG_USER_ID"));
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(firstText(rv.getChildAt(i)));
        }
        return names;
    }

    private static String firstText(View v) {
        // An empty TextView does not end the search, so a blank label ahead of the name is
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                // The first non-null hit in child order wins. A row with no non-empty text gives
                // null.
                if (t != null) return t;
            }
        }
        return null;
    }
}
