/*
 * Drives the conversation screens end to end under Robolectric, checking each UI action by reading
 * the conversation back from the server through api() as a chosen token's user. The first test
 * opens a conversation that the bob token created. It then walks through a like, a reply, "later",
 * an archive that is first cancelled and then confirmed, and the info and members dialogs. The
 * other two tests use the create form reached from the drawer. Each test sets the activity field
 * from startSignedIn before anything else, because myToken and openCreateForm read it.
 */
package com.ixdaza.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.group.GroupDetailFragment;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends ConversationTestBase {

    private MainActivity activity;

    @Test
    public void historySendLikeLaterArchiveInfoAndMembers() throws Exception {
        String bob = tokenOf("2222");
        // The recipients are name, value pairs that create appends to its request: user u1 and
        // group g1. The members dialog later lists the group row before the user row.
        String id = create(bob, "Plan", false, "userRecipients", "u1", "groupRecipients", "g1");
        activity = startSignedIn("1111").get();
        activity.replaceMainFragmentWithBackStack(ConversationHistoryFragment.newInstance(id));
        ConversationHistoryFragment history = waitForMain(activity, ConversationHistoryFragment.class);
        RecyclerView list = (RecyclerView) history.getView().findViewById(R.id.list);
        // Waits for both the toolbar title and exactly one row, the message that create sent with
        // the conversation.
        waitFor("history", () -> "Plan".equals(String.valueOf(activity.getTitle())) && list.getChildCount() == 1);
        // Opening it marked Bob's message as read
        JsonObject seen = api(myToken(), "conversation.history", "conversation", id, "take", "1");
        // The newest message's ts equals the conversation's readTs as the signed-in user sees it,
        // so opening the history moved the read mark up to that message.
        assertEquals(seen.getAsJsonArray("messages").get(0).getAsJsonObject().get("ts"), seen.get("readTs"));

        list.getChildAt(0).findViewById(R.id.btn_like).performClick();
        // Passes only when the row shows the liker and the creator's copy of the conversation
        // holds a users array of just u1, so the like has reached the server and not only the
        // screen.
        waitFor("liked", () -> texts(list.getChildAt(0)).contains("Alice Novak")
                && server(bob, id).contains("\"users\":[\"u1\"]"));
        ((TextView) history.getView().findViewById(R.id.edit_message_to_send)).setText("Reply from Alice");
        history.getView().findViewById(R.id.btn_send_message).performClick();
        // The adapter's item count, not the child count, must reach 2: the first message plus the
        // reply.
        waitFor("sent", () -> list.getAdapter().getItemCount() == 2 && server(bob, id).contains("Reply from Alice"));
        shadowOf(activity).clickMenuItem(R.id.action_conversation_later);
        // Later state is read with the signed-in user's own token, not the creator's.
        waitFor("in later", () -> server(myToken(), id).contains("\"inLater\":true"));

        shadowOf(activity).clickMenuItem(R.id.action_conversation_archive);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Checked at once with no wait: the negative answer sends nothing, and answerLatestDialog
        // has already idled the looper.
        assertTrue(server(bob, id).contains("\"status\":\"active\""));
        shadowOf(activity).clickMenuItem(R.id.action_conversation_archive);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // A confirmed archive must show the archived banner in the history view and set the server
        // status.
        waitFor("archived", () -> isShown(history.getView().findViewById(R.id.tv_conversation_is_archived))
                && server(bob, id).contains("\"status\":\"archived\""));

        shadowOf(activity).clickMenuItem(R.id.action_conversation_info);
        // The info dialog is tagged with the conversation id and lives in the history fragment's
        // child fragment manager, which is where shownDialog looks.
        DialogFragment info = shownDialog(history, id);
        assertTrue(texts(info.getView()).contains("Plan"));
        info.dismiss();
        shadowOf(activity).clickMenuItem(R.id.action_conversation_members);
        // The members dialog is looked up under the same conversation-id tag as the info dialog.
        RecyclerView members = (RecyclerView) shownDialog(history, id).getView().findViewById(R.id.list);
        // One line per shown TextView: the group row comes first, then the user row.
        waitFor("members", () -> "Developers\nAlice Novak\n".equals(texts(members)));
        // The first row is the group, so clicking it must put the group detail screen in the main
        // container.
        members.getChildAt(0).performClick();
        waitForMain(activity, GroupDetailFragment.class);
    }

    @Test
    public void createFromDrawerAsksWithoutRecipientsThenOpensIt() throws Exception {
        activity = startSignedIn("1111").get();
        DialogFragment form = openCreateForm("Kick-off");
        // The form has no recipients, so submitting asks a yes/no question; the negative answer
        // leaves the form open, so the second submit asks again and the positive answer creates
        // the conversation.
        submit(form);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        submit(form);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        waitForMain(activity, ConversationHistoryFragment.class);
        waitFor("new conversation shown", () -> "Kick-off".equals(String.valueOf(activity.getTitle())));
        String list = api(myToken(), "conversation.list", "filter", "active", "take", "50").toString();
        // The trailing comma in "count":1, keeps a count such as 10 or 12 from matching.
        assertTrue(list, list.contains("\"subject\":\"Kick-off\"") && list.contains("\"count\":1,"));
    }

    @Test
    public void createIsRefusedWithoutSubject() throws Exception {
        activity = startSignedIn("1111").get();
        // A subject of one space is refused just like an empty subject.
        DialogFragment form = openCreateForm(" ");
        submit(form);
        // Runs the posted main-thread work so the field error is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_required_field),
                String.valueOf(((TextInputLayout) form.getView().findViewById(R.id.et_subject)).getError()));
        // Neither the no-recipients question nor the progress of a request
        assertSame(form.getDialog(), ShadowDialog.getLatestDialog());
    }

    /**
     * Opens the form through the drawer menu, idles so the fragment transaction commits, then
     * finds the form by its create_conversation tag; only the subject varies, and the content is
     * always Agenda.
     */
    private DialogFragment openCreateForm(String subject) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_new_conversation, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment form = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_conversation");
        ((TextInputLayout) form.getView().findViewById(R.id.et_subject)).getEditText().setText(subject);
        ((TextInputLayout) form.getView().findViewById(R.id.et_content)).getEditText().setText("Agenda");
        return form;
    }

    /**
     * Fires the form toolbar's create action without idling, so callers idle or wait on their own.
     */
    private static void submit(DialogFragment form) {
        ((Toolbar) form.getView().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_create_conversation, 0);
    }

    /**
     * Waits until the newest dialog is a showing AlertDialog, clicks the given DialogInterface
     * button, then idles so the click's handlers have run before the caller checks anything.
     */
    private static void answerLatestDialog(int button) throws Exception {
        waitFor("yes/no", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String myToken() {
        // Reads the cached token of type General access for the app's account; peekAuthToken never
        // prompts and gives null when no token is stored, so this is only valid once startSignedIn
        // has run.
        return AccountManager.get(activity).peekAuthToken(TzAuthenticatorUtils.getAccount(activity), "General access");
    }

    /** The conversation and its newest message as the server gives them to the token's user. */
    private String server(String token, String id) throws Exception {
        // take 1 limits the messages to the newest one; callers match substrings of the JSON text.
        return api(token, "conversation.history", "conversation", id, "take", "1").toString();
    }
}
