/*
 * Checks the contacts side of syncing. The sync dialog opens the contacts list, and
 * ContactsSyncAdapter writes groups and one raw contact per user with name, organization, phone,
 * email, group membership, a chat row and a photo. Showing a user opens their contact, and a
 * contacts app's view intent on the chat row opens that chat in MainActivity. A repeated sync with
 * nothing changed writes nothing, while a changed user list rewrites or deletes contacts; the last
 * test restarts the API server from an edited seed file to change the data.
 */
package com.ixdaza.sync.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.sync.SyncTestBase;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

/** The contacts sync dialog, the contacts sync adapter, a user shown in contacts, the chat row. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest extends SyncTestBase {
    /**
     * The MIME type of the chat data row, whose DATA1 holds the user id.
     */
    private static final String CHAT = "vnd.android.cursor.item/com.ixdaza.chat";

    private void sync() throws Exception {
        // Unlike the calendar tests, no pause comes before the sync.
        performSync(new ContactsSyncAdapter(app, true), ContactsContract.AUTHORITY);
    }

    private String rawContact(String userId, String column) {
        // Takes the first raw contact whose SOURCE_ID is the user id; get(0) throws when there is
        // none.
        return rows(RawContacts.CONTENT_URI, new String[]{column}, RawContacts.SOURCE_ID + "=?", userId).get(0);
    }

    /** The user's data rows (MIME type, data1, title), all or of one MIME type. */
    private List<String> data(String userId, String mimeType) {
        // The MIME type is matched with LIKE, so "%" returns every data row of the user.
        return rows(Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1, Organization.TITLE},
                Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " LIKE ?", rawContact(userId, RawContacts._ID), mimeType);
    }

    /** The size of the display photo file; throws when the contact has none. */
    private long photoSize(String userId) throws Exception {
        // The display photo is read through the raw contact's display_photo directory URI.
        Uri photo = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                Long.parseLong(rawContact(userId, RawContacts._ID))), RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        try (AssetFileDescriptor fd = client.openAssetFile(photo, "r")) {
            return fd.getParcelFileDescriptor().getStatSize();
        } finally {
            // The client is released even when openAssetFile throws.
            client.release();
        }
    }

    @Test
    public void dialogTurnsSyncOnAdapterWritesContactsWhichOpenInContactsAndChat() throws Exception {
        ActivityController<MainActivity> controller = startSignedIn("1111");
        MainActivity main = controller.get();
        assertEquals(Contacts.CONTENT_URI, runSyncDialog(main, R.id.tv_contacts_sync, "ContactsSyncFragment",
                ContactsContract.AUTHORITY, R.id.switch_contacts_sync, R.id.layout_contacts_on,
                R.id.btn_refresh_contacts, R.id.btn_go_to_contacts).getData());

        sync();
        // Three groups with local ids 1 to 3, each keeping its server id as SOURCE_ID.
        assertEquals(Arrays.asList("1|g1|Developers", "2|g2|Management", "3|g3|Design"),
                rows(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.SOURCE_ID, Groups.TITLE}, null));
        // Every user gets a raw contact, the signed-in u1 included.
        assertEquals(Arrays.asList("u1", "u2", "u3", "u4"),
                rows(RawContacts.CONTENT_URI, new String[]{RawContacts.SOURCE_ID}, null));
        // u2's rows in _id order; its memberships point to local group ids 1 and 3, not the server
        // ids.
        assertEquals(Arrays.asList(GroupMembership.CONTENT_ITEM_TYPE + "|1|null", GroupMembership.CONTENT_ITEM_TYPE + "|3|null",
                "vnd.android.cursor.item/name|Bob Marsh|null", Organization.CONTENT_ITEM_TYPE + "|null|Android developer",
                "vnd.android.cursor.item/phone_v2|+420 600 000 002|null", "vnd.android.cursor.item/email_v2|bob@example.com|null",
                CHAT + "|u2|null", Photo.CONTENT_ITEM_TYPE + "|null|null"), data("u2", "%"));
        // u1 is the signed-in user, so no chat row is written for them.
        assertEquals(0, data("u1", CHAT).size()); // no chat with oneself
        assertTrue(photoSize("u2") > 0);

        ContactsSyncUtils.showUserInAndroidContacts(main, main.getSupportFragmentManager(), "u2");
        // The opened URI is the aggregate contact of u2's raw contact.
        assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(rawContact("u2", RawContacts.CONTACT_ID))),
                shadowOf(main).getNextStartedActivity().getData());

        // A contacts app opens Bob's chat row
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, Long.parseLong(
                rows(Data.CONTENT_URI, new String[]{Data._ID}, Data.MIMETYPE + "=? AND " + Data.DATA1 + "=?", CHAT, "u2").get(0))), CHAT);
        // The manifest resolves the view intent on the chat MIME type to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        controller.newIntent(open);
        waitFor("chat", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatHistoryFragment);
        // The chat opened is the one whose user id the row held in DATA1.
        assertEquals("u2", main.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getString("ARG_USER_ID"));
    }

    @Test
    public void unchangedSyncWritesNothingChangedUserIsRewrittenRemovedUserIsDeleted() throws Exception {
        startSignedIn("1111");
        sync();
        int writes = shadowOf(app.getContentResolver()).getNotifiedUris().size();
        assertTrue(writes > 0);
        sync();
        assertEquals(writes, shadowOf(app.getContentResolver()).getNotifiedUris().size());
        String dan = rawContact("u4", RawContacts._ID);

        // The server starts again, at the same address, from a seed without Dan and with Bob's new title
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray users = seed.getAsJsonArray("users");
        // Removes the fourth seed user and retitles the second, which the assertions below treat
        // as u4 and u2.
        users.remove(3);
        users.get(1).getAsJsonObject().addProperty("jobTitle", "Android lead");
        File changed = File.createTempFile("seed", ".json");
        Files.write(changed.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Restarting on the same port keeps the app's server address valid.
        int port = server.getPort();
        server.stop();
        // The stand-in stamps users' updated time from the second it starts; a later second makes Bob's rewrite show
        Thread.sleep(1100);
        // The property points ApiServer at the edited seed only while it starts; clearing it in
        // finally keeps later starts on the default seed.
        System.setProperty("apistub.seed", changed.getPath());
        try {
            server = ApiServer.start(port);
        } finally {
            System.clearProperty("apistub.seed");
        }
        // The restarted server needs a fresh token, which is stored as the account's cached token
        // before the sync.
        AccountManager.get(app).setAuthToken(TzAuthenticatorUtils.getAccount(app), "General access", tokenOf("1111"));

        sync();
        assertEquals(Arrays.asList("u1", "u2", "u3"), rows(RawContacts.CONTENT_URI, new String[]{RawContacts.SOURCE_ID}, null));
        // Data rows are looked up by u4's old raw contact id, which shows they were deleted too.
        assertEquals(0, rows(Data.CONTENT_URI, new String[]{Data._ID}, Data.RAW_CONTACT_ID + "=?", dan).size());
        assertEquals(Arrays.asList(Organization.CONTENT_ITEM_TYPE + "|null|Android lead"), data("u2", Organization.CONTENT_ITEM_TYPE));
        assertTrue(photoSize("u2") > 0); // the rewritten contact gets its photo again (same photo URL)
    }
}
