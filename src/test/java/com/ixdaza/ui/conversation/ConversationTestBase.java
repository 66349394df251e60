/*
 * Helpers shared by the conversation-related tests, built on AppTestBase: creating conversations
 * over api(), waiting for fragments in the main container or in a host's child manager, and
 * flattening a view tree into text for assertions.
 */
package com.ixdaza.ui.conversation;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the conversation, other-conversation and group tests share. */
public abstract class ConversationTestBase extends AppTestBase {

    /** Creates a conversation on the server as the token's user; recipients are name, value pairs. */
    protected String create(String token, String subject, boolean announcement, String... recipients) throws Exception {
        // For example, create(t, "Plan", false, "userRecipients", "u1") sends
        // isAnnouncement=false, subject=Plan, text=About Plan, userRecipients=u1; with no
        // recipients, only the first three pairs go.
        List<String> params = new ArrayList<>(Arrays.asList("isAnnouncement", String.valueOf(announcement),
                "subject", subject, "text", "About " + subject));
        params.addAll(Arrays.asList(recipients));
        // Gives back the id from the response's conversation object, ready to pass to other calls.
        return api(token, "conversation.create", params.toArray(new String[0]))
                .getAsJsonObject("conversation").get("id").getAsString();
    }

    protected static <T extends Fragment> T waitForMain(MainActivity activity, Class<T> type) throws Exception {
        // Polls until the fragment in R.id.container has the wanted type, so the cast that follows
        // cannot fail.
        waitFor(type.getSimpleName(), () -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container)));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Waits until the host shows the dialog fragment of that tag. */
    protected static DialogFragment shownDialog(Fragment host, String tag) throws Exception {
        // The view must also exist, so that callers can call findViewById on the result straight
        // away.
        waitFor("dialog " + tag, () -> host.getChildFragmentManager().findFragmentByTag(tag) != null
                && host.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the shown, non-empty TextViews under the view, one per line. */
    protected static String texts(View view) {
        // A TextView is a leaf: it gives its text plus a newline, or "" when it is hidden or
        // empty.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.isShown() && text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder all = new StringBuilder();
        // Walks a ViewGroup's children depth-first in child order; any other view adds nothing, so
        // a row with a name and an empty subtitle gives just the name followed by a newline.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
