/*
 * Mirrors the app's users and groups into the Android contacts provider for one sync account, and
 * opens a synced user's contact from the UI. The sync side first lists the account's existing raw
 * contacts and groups into maps keyed by server id. Those map values are then passed into
 * updateOrCreateGroup and updateOrCreateContact, which only append ContentProviderOperations to a
 * shared list for the caller to apply as one batch. writeDisplayPhoto writes photos straight
 * through the provider, while deleteContacts and deleteGroups apply their own batches. The
 * server's updated time is kept as text in the sync1 column and the photo URL in sync2, and
 * matching stored values make the writers skip a row. The remaining public methods only pass the
 * contacts authority to SyncUtils.
 */
package com.ixdaza.sync.contacts;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.squareup.picasso.Picasso;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.User;
import com.ixdaza.sync.SyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.ui.user.ContactsSyncFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Static helper methods for working with contact sync.
 */
@SuppressWarnings("WeakerAccess")
public class ContactsSyncUtils {

    private static final String TAG = "ContactsSyncUtils";
    /**
     * Raw contacts column that holds the thumbnail URL last written as display photo;
     * writeDisplayPhoto compares against it and updateOrCreateContact clears it on every rewrite.
     */
    private static final String CONTRACTS_CONTACT_RAW_CONTACT_PHOTO_URL = "sync2";
    /**
     * Raw contacts column that holds the user's updated time in milliseconds as decimal text;
     * getLastUpdateAsLong parses it back for the skip check.
     */
    private static final String CONTRACTS_CONTACT_RAW_CONTACT_LAST_UPDATE = "sync1";
    /**
     * Same column name as the raw contact one, but on the groups table, where it holds the group's
     * updated time as decimal text.
     */
    private static final String CONTRACTS_CONTACT_GROUPS_LAST_UPDATE = "sync1";

    /**
     * Open the Android contact of a {@link User} from that user's Id, or offer to set up
     * contact sync if the contact cannot be found.
     */
    public static void showUserInAndroidContacts(final Context context, final FragmentManager fragmentManager, String userId) {
        AnalyticsHelper.sendAction(context, "showUserInContacts");
        // Without READ_CONTACTS the lookup cannot run, so the user gets the same not-found prompt
        // that offers to set up contact sync.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            SimpleAlertDialog.showYesNoDialog(context,
                    context.getString(R.string.contacts_user_not_found),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs only when the user answers yes in the dialog.
                            ContactsSyncFragment.createAndShow(fragmentManager);
                        }
                    });
        } else {
            Uri contactUri = null;
            // The query is limited to our account type, so a raw contact of another account with
            // the same SOURCE_ID does not match.
            Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID},
                    ContactsContract.RawContacts.SOURCE_ID + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                    new String[]{userId, TzAuthenticatorUtils.getAccountType(context)},
                    null);
            try {
                // Only the first matching row is used; its CONTACT_ID is the aggregate contact,
                // which may join this raw contact with raw contacts of other accounts.
                if (c != null && c.moveToFirst()) {
                    long contactId = c.getLong(0);
                    contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (contactUri != null) {
                L.d(TAG, "Contact URI: " + contactUri);
                // Opens the aggregate contact in whichever app handles contact items, not just our
                // raw contact.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contactUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                context.startActivity(intent);
            } else {
                // No raw contact of our account type carries this user id, so sync setup is
                // offered instead.
                SimpleAlertDialog.showYesNoDialog(context,
                        context.getString(R.string.contacts_user_not_found),
                        new Runnable() {
                            @Override
                            public void run() {
                                ContactsSyncFragment.createAndShow(fragmentManager);
                            }
                        });
            }
        }
    }

    /**
     * Configure contacts sync for our {@link Account}.
     */
    public static void syncConfigure(Context context) {
        // This and the following sync-control methods delegate to SyncUtils with the contacts
        // authority, so they affect contacts sync only.
        SyncUtils.syncConfigure(context, ContactsContract.AUTHORITY);
    }

    /**
     * Request an immediate contacts sync.
     */
    public static void syncNow(@NonNull Context context) {
        SyncUtils.syncNow(context, ContactsContract.AUTHORITY);
    }

    /**
     * Turn automatic contacts syncing on or off.
     */
    public static void setAutomaticSyncing(@NonNull Context context, boolean syncAutomatically) {
        SyncUtils.setAutomaticSyncing(context, ContactsContract.AUTHORITY, syncAutomatically);
    }

    /**
     * Get the automatic syncing status for our account.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean getAutomaticSyncing(@NonNull Context context) {
        return SyncUtils.getAutomaticSyncing(context, ContactsContract.AUTHORITY);
    }

    /**
     * Check if our {@link Account} is currently syncing.
     */
    public static boolean isSyncActive(@NonNull Context context) {
        return SyncUtils.isSyncActive(context, ContactsContract.AUTHORITY);
    }

    /** Static helper to build a {@link ContactsContract.RawContacts} URI for our {@link Account}. */
    static Uri buildRawContactsUri(Account account) {
        // CALLER_IS_SYNCADAPTER makes the provider treat writes as coming from the sync adapter,
        // so changes are not flagged dirty and deletes remove rows rather than marking them
        // deleted; the account parameters scope the call to this account.
        return ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }

    /** Static helper to build a {@link ContactsContract.Data} URI for our {@link Account}. */
    static Uri buildDataUri(Account account) {
        // Same sync adapter and account parameters as buildRawContactsUri, for rows of the data
        // table.
        return ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }

    /** Static helper to build a {@link ContactsContract.Groups} URI for our {@link Account}. */
    static Uri buildGroupsUri(Account account) {
        // Same parameters for the groups table, using the Groups column names.
        return ContactsContract.Groups.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.Groups.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.Groups.ACCOUNT_TYPE, account.type)
                .build();
    }

    /** Static helper to update or create a {@link Group} to the {@link ContactsContract.Groups}. */
    static void updateOrCreateGroup(Account account,
                                    ContentProviderClient provider,
                                    Group group,
                                    final ArrayList<ContentProviderOperation> ops,
                                    @Nullable InternalGroupInfo groupInfo) {
        // Skip when the stored time equals the server time: stored "1000" parses to 1000, and if
        // getUpdated().getTime() is also 1000, no operation is queued. A group with no stored time
        // counts as 0.
        if (groupInfo != null && groupInfo.getLastUpdateAsLong() == group.getUpdated().getTime()) {
            L.d(TAG, "Group already exists with the same 'updated'");
            return;
        }

        // Create profile row for this group
        L.d(TAG, "Update or Create group...");
        ContentProviderOperation.Builder builder;
        Uri uri = buildGroupsUri(account);
        // An existing group is updated through its provider _ID; without group info a new row is
        // inserted.
        if (groupInfo != null) {
            L.d(TAG, "... update");
            builder = ContentProviderOperation.newUpdate(uri)
                    .withSelection(ContactsContract.Groups._ID + "=?",
                            new String[]{String.valueOf(groupInfo.groupProviderId)});
        } else {
            L.d(TAG, "... create");
            builder = ContentProviderOperation.newInsert(uri);
        }
        // Groups
        builder.withValue(ContactsContract.Groups.ACCOUNT_TYPE, account.type)
                .withValue(ContactsContract.Groups.ACCOUNT_NAME, account.name)
                .withValue(ContactsContract.Groups.SOURCE_ID, group.getId())
                .withValue(ContactsContract.Groups.TITLE, group.getName())
                .withValue(ContactsContract.Groups.GROUP_IS_READ_ONLY, 1)
                .withValue(CONTRACTS_CONTACT_GROUPS_LAST_UPDATE, String.valueOf(group.getUpdated().getTime()));
        // The operation is only queued; nothing reaches the provider until the caller applies ops.
        // GROUP_IS_READ_ONLY set to 1 leaves changes to the sync adapter.
        ops.add(builder.build());
    }

    /** Static helper to update or create a {@link User} to the {@link ContactsContract.RawContacts} and data table. */
    static void updateOrCreateContact(Context context,
                                      Account account,
                                      ContentProviderClient provider,
                                      User user,
                                      @Nullable InternalRawContactInfo rawContactInfo,
                                      final ArrayList<ContentProviderOperation> ops,
                                      Set<String> myGroupsIds,
                                      boolean isCurrentUser) {
        // Same skip rule as for groups; when it holds, no raw contact or data operations are
        // queued for this user.
        if (rawContactInfo != null && rawContactInfo.getLastUpdateAsLong() == user.getUpdated().getTime()) {
            L.d(TAG, "User already exists with the same 'updated'");
            return;
        }

        // Create profile row for this user
        L.d(TAG, "Update or Create contact...");
        ContentProviderOperation.Builder builder;
        Uri rawContactsUri = buildRawContactsUri(account);
        Uri dataUri = buildDataUri(account);
        // backRef is the index the raw contact operation is about to take in ops. For an insert,
        // each data row takes the new raw contact id from the batch result at that index: with 12
        // operations already queued, the insert lands at 12 and every data row refers back to
        // result 12. This holds only if ops is applied as one batch in this order.
        int backRef = ops.size();
        // An existing raw contact is updated through its provider _ID, and the data rows below use
        // that id directly instead of the back reference.
        if (rawContactInfo != null) {
            L.d(TAG, "... update");
            builder = ContentProviderOperation.newUpdate(rawContactsUri)
                    .withSelection(ContactsContract.RawContacts._ID + "=?",
                            new String[]{String.valueOf(rawContactInfo.getRawContactId())});
        } else {
            L.d(TAG, "... create");
            builder = ContentProviderOperation.newInsert(rawContactsUri);
        }
        // RawContacts
        builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .withValue(ContactsContract.RawContacts.SOURCE_ID, user.getId())
                .withValue(ContactsContract.RawContacts.RAW_CONTACT_IS_READ_ONLY, 1)
                .withValue(CONTRACTS_CONTACT_RAW_CONTACT_LAST_UPDATE, String.valueOf(user.getUpdated().getTime()))
                // The photo row goes with the data rows deleted below, so its URL is cleared and
                // writeDisplayPhoto writes the photo again.
                .withValue(CONTRACTS_CONTACT_RAW_CONTACT_PHOTO_URL, null);
        ops.add(builder.build());

        // In case of update, delete the existing data rows of this raw contact first
        if (rawContactInfo != null) {
            builder = ContentProviderOperation.newDelete(dataUri)
                    .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?",
                            new String[]{String.valueOf(rawContactInfo.getRawContactId())});
            ops.add(builder.build());
        }

        // Data - group ids
        Set<String> groupsIds = user.getGroupIds();
        for (String id : groupsIds) {
            // Only groups listed in myGroupsIds get a membership row. The row names the group by
            // GROUP_SOURCE_ID, the same server id that updateOrCreateGroup stores in SOURCE_ID.
            if (myGroupsIds.contains(id)) {
                builder = ContentProviderOperation.newInsert(dataUri);
                if (rawContactInfo != null) {
                    builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactInfo.getRawContactId());
                } else {
                    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef);
                }
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID, id);
                ops.add(builder.build());
            }
        }

        // Data - name
        String fullName = user.getFullName();
        // Each optional field adds a row only when non-null; an empty string still adds one.
        if (fullName != null) {
            builder = ContentProviderOperation.newInsert(dataUri);
            if (rawContactInfo != null) {
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactInfo.getRawContactId());
            } else {
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef);
            }
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName);
            ops.add(builder.build());
        }

        // Data - job title
        String jobTitle = user.getJobTitle();
        if (jobTitle != null) {
            builder = ContentProviderOperation.newInsert(dataUri);
            if (rawContactInfo != null) {
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactInfo.getRawContactId());
            } else {
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef);
            }
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle);
            ops.add(builder.build());
        }

        // Data - phone
        String phone = user.getPhone();
        if (phone != null) {
            builder = ContentProviderOperation.newInsert(dataUri);
            if (rawContactInfo != null) {
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactInfo.getRawContactId());
            } else {
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef);
            }
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // Email.DATA names the generic DATA1 column, which is also the column that
            // Phone.NUMBER names.
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, phone);
            ops.add(builder.build());
        }

        // Data - email
        String email = user.getEmail();
        if (email != null) {
            builder = ContentProviderOperation.newInsert(dataUri);
            if (rawContactInfo != null) {
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactInfo.getRawContactId());
            } else {
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef);
            }
            builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email);
            ops.add(builder.build());
        }

        // Data - chat
        if (!isCurrentUser) {
            builder = ContentProviderOperation.newInsert(dataUri);
            if (rawContactInfo != null) {
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactInfo.getRawContactId());
            } else {
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef);
            }
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/com.ixdaza.chat");
            builder.withValue(ContactsContract.Data.DATA1, user.getId());
            builder.withValue(ContactsContract.Data.DATA2, context.getString(R.string.contact_list_open_chat_summary));
            builder.withValue(ContactsContract.Data.DATA3, context.getString(R.string.contact_list_open_chat_detail));
            // Marks a yield point after this contact's rows, so during a long batch the provider
            // may commit and release its lock between contacts. The current user's rows carry no
            // yield point.
            builder.withYieldAllowed(true);
            ops.add(builder.build());
        }
    }

    /** Static helper to write the photo to the {@link ContactsContract.RawContacts} URI for our {@link User}. */
    static void writeDisplayPhoto(Context context,
                                  Account account,
                                  ContentProviderClient provider,
                                  User user,
                                  InternalRawContactInfo rawContactInfo) {
        // Get thumbnail photo
        String thumbnailUrl = user.getPhotoThumbnail150Url();
        // A null rawContactInfo means the raw contact is not known yet, so this call writes no
        // photo. A URL equal to the stored one means the photo is already current.
        if (rawContactInfo == null || thumbnailUrl.equals(rawContactInfo.getPhotoUrl())) {
            L.d(TAG, "User already has photo with the same URL");
            return;
        }

        Bitmap bitmap = null;
        try {
            // Picasso's get() loads synchronously on the calling thread. On an IOException the
            // bitmap stays null and the method ends without writing anything.
            bitmap = Picasso.with(context).load(thumbnailUrl).get();
        } catch (IOException e) {
            L.e(TAG, "Cannot load picture", e);
        }

        if (bitmap != null) {
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect; the full encoded image
            // is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
            final byte[] photoBytes = byteArrayBitmapStream.toByteArray();

            L.d(TAG, "User photo size: " + photoBytes.length);

            Uri rawContactsUri = buildRawContactsUri(account);
            Uri rawContactUri = ContentUris.withAppendedId(rawContactsUri, rawContactInfo.rawContactId);
            // The DisplayPhoto directory under the raw contact accepts a full photo through a
            // writable file, and the provider derives the smaller thumbnail from it.
            Uri photoUri = Uri.withAppendedPath(rawContactUri, ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
            try {
                AssetFileDescriptor fd = provider.openAssetFile(photoUri, "rw");
                OutputStream os = fd.createOutputStream();
                try {
                    os.write(photoBytes);
                } finally {
                    os.close();
                    fd.close();
                }
            } catch (IOException | RemoteException e) {
                L.e(TAG, "Cannot store user photo", e);
                // The URL is not stored, so the next sync tries the photo again.
                return;
            }

            // Store the photo URL.
            ContentValues values = new ContentValues();
            // The URL is stored only after the write succeeds, so a later call with the same URL
            // is skipped. If this update fails, the photo stays, but the next call downloads it
            // again.
            values.put(CONTRACTS_CONTACT_RAW_CONTACT_PHOTO_URL, thumbnailUrl);
            try {
                provider.update(rawContactUri, values, null, null);
            } catch (RemoteException e) {
                L.e(TAG, "Cannot update raw contact - photo url.", e);
            }
        }
    }

    /**
     * List all the {@link ContactsContract.RawContacts} of our {@link Account}, keyed by user id.
     */
    static Map<String, InternalRawContactInfo> listAllRawContacts(
            Account account, ContentProviderClient provider) {
        Map<String, InternalRawContactInfo> users = new HashMap<>();
        Uri rawContactsUri = buildRawContactsUri(account);
        Cursor c = null;
        try {
            // The account type and name are matched in the selection as well as passed in the URI.
            // Columns are read by position, in the order listed here.
            c = provider.query(rawContactsUri, new String[]{
                            ContactsContract.RawContacts.SOURCE_ID, // 0
                            ContactsContract.RawContacts._ID, // 1
                            CONTRACTS_CONTACT_RAW_CONTACT_LAST_UPDATE, // 2
                            CONTRACTS_CONTACT_RAW_CONTACT_PHOTO_URL // 3
                    },
                    ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " +
                            ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
                    new String[]{account.type, account.name},
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Keyed by SOURCE_ID, the server user id; if two rows share one, the later row
                    // replaces the earlier in the map.
                    final String userId = c.getString(0);
                    final InternalRawContactInfo rawContactInfo = new InternalRawContactInfo(
                            userId, c.getLong(1), c.getString(2), c.getString(3));
                    users.put(userId, rawContactInfo);
                }
            } else {
                // A null cursor leaves the map empty; the Exception is created only to log a stack
                // trace.
                L.w(TAG, "Cursor == null", new Exception());
            }
        } catch (RemoteException e) {
            // After a RemoteException the map holds whatever rows were read before it, possibly
            // none, and is still returned.
            L.e(TAG, "Cannot access contacts", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return users;
    }

    /**
     * List all the {@link ContactsContract.Groups} of our {@link Account}, keyed by group id.
     */
    static Map<String, InternalGroupInfo> listAllGroups(
            Account account, ContentProviderClient provider) {
        Map<String, InternalGroupInfo> groups = new HashMap<>();
        Uri groupsUri = buildGroupsUri(account);
        Cursor c = null;
        try {
            // Same pattern as listAllRawContacts for the groups table; the selection strings are
            // the same account column names that Groups uses.
            c = provider.query(groupsUri, new String[]{
                            ContactsContract.Groups.SOURCE_ID, // 0
                            ContactsContract.Groups._ID, // 1
                            CONTRACTS_CONTACT_GROUPS_LAST_UPDATE // 2
                    },
                    ContactsContract.RawContacts.ACCOUNT_TYPE + "=? AND " +
                            ContactsContract.RawContacts.ACCOUNT_NAME + "=?",
                    new String[]{account.type, account.name},
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    final String groupId = c.getString(0);
                    final InternalGroupInfo groupInfo = new InternalGroupInfo(
                            groupId, c.getLong(1), c.getString(2));
                    // Keyed by the server group id; rows sharing one overwrite earlier entries.
                    groups.put(groupId, groupInfo);
                }
            } else {
                L.w(TAG, "Cursor == null", new Exception());
            }
        } catch (RemoteException e) {
            // As with raw contacts, a failure returns the groups read so far instead of throwing.
            L.e(TAG, "Cannot access groups", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return groups;
    }

    /**
     * Delete raw contacts by their local android id, in one batch.
     */
    static void deleteContacts(Account account, ContentProviderClient provider, Collection<InternalRawContactInfo> rawcontacts) throws RemoteException, OperationApplicationException {
        Uri rawContactsUri = buildRawContactsUri(account);
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Each delete targets one provider _ID, and through the sync adapter URI the row is
        // removed outright. An empty collection applies an empty batch.
        for (InternalRawContactInfo e : rawcontacts) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(rawContactsUri)
                    .withSelection(ContactsContract.RawContacts._ID + "=?",
                            new String[]{String.valueOf(e.getRawContactId())});
            ops.add(builder.build());
        }
        // RemoteException and OperationApplicationException from the batch reach the caller, and
        // nothing here retries.
        provider.applyBatch(ops);
    }

    /**
     * Delete {@link Group}s by their local android id, in one batch.
     */
    static void deleteGroups(Account account, ContentProviderClient provider, Collection<InternalGroupInfo> groups) throws RemoteException, OperationApplicationException {
        Uri groupsUri = buildGroupsUri(account);
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Same one-delete-per-row batch as deleteContacts, selected by each group's provider _ID.
        for (InternalGroupInfo e : groups) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(groupsUri)
                    .withSelection(ContactsContract.Groups._ID + "=?",
                            new String[]{String.valueOf(e.groupProviderId)});
            ops.add(builder.build());
        }
        provider.applyBatch(ops);
    }

    /**
     * Class that contains {@link ContactsContract.RawContacts} information needed by this {@link Account}.
     */
    static class InternalRawContactInfo {
        /**
         * Server user id, read from the raw contact's SOURCE_ID.
         */
        @NonNull
        private String userId;
        /**
         * Provider _ID of the raw contact, used in selections and to build its photo URI.
         */
        private long rawContactId;
        /**
         * Text from the sync1 column; null when it was never written.
         */
        @Nullable
        private String lastUpdate;
        /**
         * Text from the sync2 column; null before the first stored photo or after
         * updateOrCreateContact cleared it.
         */
        @Nullable
        private String photoUrl;

        public InternalRawContactInfo(@NonNull String userId, long rawContactId,
                                      @Nullable String lastUpdate, @Nullable String photoUrl) {
            this.userId = userId;
            this.rawContactId = rawContactId;
            this.lastUpdate = lastUpdate;
            this.photoUrl = photoUrl;
        }

        @NonNull
        public String getUserId() {
            return userId;
        }

        public long getRawContactId() {
            return rawContactId;
        }

        /**
         * A null value parses as 0, and "1700" gives 1700. Text that is not a decimal long makes
         * Long.parseLong throw NumberFormatException.
         */
        long getLastUpdateAsLong() {
            return lastUpdate != null ? Long.parseLong(lastUpdate) : 0;
        }

        @Nullable
        public String getPhotoUrl() {
            return photoUrl;
        }
    }

    /**
     * Class that contains {@link ContactsContract.Groups} information needed by this {@link Account}.
     */
    static class InternalGroupInfo {
        /**
         * Server group id, read from the group's SOURCE_ID.
         */
        @NonNull
        private String groupId;
        /**
         * Provider _ID of the group row, used by the update and delete selections.
         */
        private long groupProviderId;
        @Nullable
        private String lastUpdate;

        public InternalGroupInfo(@NonNull String groupId, long groupProviderId,
                                 @Nullable String lastUpdate) {
            this.groupId = groupId;
            this.groupProviderId = groupProviderId;
            this.lastUpdate = lastUpdate;
        }

        /**
         * Same parsing as the raw contact version: 0 when no time was stored, and
         * NumberFormatException on non-numeric text.
         */
        long getLastUpdateAsLong() {
            return lastUpdate != null ? Long.parseLong(lastUpdate) : 0;
        }
    }
}
