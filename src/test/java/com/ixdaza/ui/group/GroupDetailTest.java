/*
 * Creates three conversations for group g1 with the bob token: one active, one archived and one
 * announcement. It then opens g1's detail screen as the signed-in user. Each filter must list
 * exactly its one conversation, and the members and info dialogs must show the group's members and
 * details. Both dialogs are looked up under the tag g1 in the detail fragment's child manager.
 */
package com.ixdaza.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.ixdaza.R;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.ui.conversation.ConversationTestBase;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupDetailTest extends ConversationTestBase {

    @Test
    public void groupDetailFiltersMembersAndInfo() throws Exception {
        String bob = tokenOf("2222");
        create(bob, "Dev sync", false, "groupRecipients", "g1");
        // The new id goes straight to archive, so Old plan appears only under the archived filter.
        api(bob, "conversation.archive", "conversation", create(bob, "Old plan", false, "groupRecipients", "g1"));
        create(bob, "Release", true, "groupRecipients", "g1");
        MainActivity activity = startSignedIn("1111").get();
        // The detail screen is opened only after the group store holds g1.
        waitFor("groups", () -> GroupStore.getGroup("g1") != null);

        activity.replaceMainFragmentWithBackStack(GroupDetailFragment.newInstance("g1"));
        GroupDetailFragment group = waitForMain(activity, GroupDetailFragment.class);
        waitFor("title", () -> "Developers".equals(String.valueOf(activity.getTitle())));
        waitForList(group, "Dev sync");
        shadowOf(activity).clickMenuItem(R.id.action_group_conversation_filter_archived);
        // Closing the filter banner goes back to the active conversations
        waitForList(group, "Old plan").findViewById(R.id.btn_close_filter_message).performClick();
        waitForList(group, "Dev sync");
        shadowOf(activity).clickMenuItem(R.id.action_group_conversation_filter_annoncement);
        waitForList(group, "Release");

        shadowOf(activity).clickMenuItem(R.id.action_group_members);
        // The members dialog is tagged with the group id.
        DialogFragment members = shownDialog(group, "g1");
        RecyclerView memberList = (RecyclerView) members.getView().findViewById(R.id.list);
        waitFor("members", () -> memberList.getChildCount() == 3);
        // (?s) lets .* cross newlines, so the three names must appear in this order, each ending a
        // line, with other lines allowed between them.
        assertTrue(texts(memberList), texts(memberList).matches("(?s)Alice Novak\n.*Bob Marsh\n.*Carol Diaz\n.*"));
        members.dismiss();

        shadowOf(activity).clickMenuItem(R.id.action_group_info);
        // The info dialog reuses the tag g1, so the wait checks the type and not merely that some
        // fragment is present.
        waitFor("info", () -> group.getChildFragmentManager().findFragmentByTag("g1") instanceof GroupDetailInfoFragment);
        long now = System.currentTimeMillis();
        // The expected date is built from the same now, at minute resolution and abbreviated, so
        // the assertion holds only for a group created exactly 30 days before now.
        assertEquals("Group name: Developers\nPublic\nCreated: " + DateUtils.getRelativeTimeSpanString(now - 30 * DateUtils.DAY_IN_MILLIS,
                now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL) + "\n", texts(shownDialog(group, "g1").getView()));
    }

    /** Waits until the group's list shows just the conversation of that subject; gives the list's screen. */
    private static View waitForList(GroupDetailFragment group, String subject) throws Exception {
        waitFor(subject, () -> {
            // Looked up afresh on every poll, because a filter change can replace the fragment in
            // container_fragment; a missing view just means keep waiting.
            View view = group.getChildFragmentManager().findFragmentById(R.id.container_fragment).getView();
            RecyclerView rows = view == null ? null : (RecyclerView) view.findViewById(R.id.list);
            return rows != null && rows.getChildCount() == 1 && texts(rows).contains(subject);
        });
        return group.getChildFragmentManager().findFragmentById(R.id.container_fragment).getView();
    }
}
