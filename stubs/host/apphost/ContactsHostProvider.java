// Stand-in for the device's Contacts provider (ContactsContract, authority com.android.contacts),
// which Robolectric does not have: the groups, raw_contacts and data tables with the columns the
// app's contacts sync reads and writes (com.ixdaza.sync.contacts), and a raw contact's display
// photo file (raw_contacts/<id>/display_photo). Each raw contact is its own contact (no joining
// of contacts); deleting a raw contact deletes its data rows. A group membership written by group
// source id gets the group's row id in data1. Writing a display photo gives the raw contact a photo
// data row (data14 = the photo file id); the photo is readable while that row exists. Register it
// with Robolectric.setupContentProvider(ContactsHostProvider.class, ContactsContract.AUTHORITY).
package apphost;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class ContactsHostProvider extends HostProvider {

    @Override
    protected String[] schema() {
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) dataColumns.append(", data").append(i);
        // The trigger sets contact_id to the raw contact's own _id, so no two raw contacts ever
        // share a contact, whereas the real Contacts provider aggregates matching raw contacts
        // into one contact.
        return new String[]{
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY, account_name, account_type, sourceid, title, "
                        + "group_is_read_only INTEGER, sync1, sync2, sync3, sync4)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name, "
                        + "account_type, sourceid, raw_contact_is_read_only INTEGER, sync1, sync2, sync3, sync4)",
                "CREATE TRIGGER one_contact_each AFTER INSERT ON raw_contacts BEGIN "
                        + "UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL "
                        + "REFERENCES raw_contacts(_id) ON DELETE CASCADE, mimetype" + dataColumns + ")"
        };
    }

    @Override
    protected String table(String pathSegment) {
        switch (pathSegment) {
            case "groups":
            case "raw_contacts":
            case "data":
                return pathSegment;
            default:
                return null;
        }
    }

    @Override
    protected String accountScope(String table) {
        return table.equals("data")
                ? Data.RAW_CONTACT_ID + " IN (SELECT _id FROM raw_contacts WHERE " + OWN_ACCOUNT + ")"
                : OWN_ACCOUNT;
    }

    @Override
    protected void beforeInsert(String table, ContentValues values) {
        String sourceId = values.getAsString(GroupMembership.GROUP_SOURCE_ID);
        if (table.equals("data") && sourceId != null) {
            values.remove(GroupMembership.GROUP_SOURCE_ID);
            values.put(GroupMembership.GROUP_ROW_ID, DatabaseUtils.longForQuery(db,
                    "SELECT g._id FROM groups g JOIN raw_contacts r ON g.account_name = r.account_name"
                            + " AND g.account_type = r.account_type WHERE r._id = ? AND g.sourceid = ?",
                    new String[]{values.getAsString(Data.RAW_CONTACT_ID), sourceId}));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> seg = uri.getPathSegments();
        if (seg.size() != 3 || !seg.get(0).equals("raw_contacts")
                || !seg.get(2).equals(RawContacts.DisplayPhoto.CONTENT_DIRECTORY)) {
            throw new FileNotFoundException(uri.toString());
        }
        String rawContactId = String.valueOf(Long.parseLong(seg.get(1)));
        File file = new File(getContext().getCacheDir(), "display_photo_" + rawContactId);
        String photoRow = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE + "'";
        if (mode.contains("w")) {
            checkSyncAdapter(uri);
            file.delete();
            db.delete("data", photoRow, new String[]{rawContactId});
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            // The photo file id is the raw contact id and the bytes stay exactly as written. The
            // real provider assigns its own photo file id, scales the picture and keeps a
            // thumbnail in the photo row.
            values.put(Photo.PHOTO_FILE_ID, rawContactId);
            db.insertOrThrow("data", null, values);
            notifyChange(uri);
        } else if (DatabaseUtils.queryNumEntries(db, "data", photoRow, new String[]{rawContactId}) == 0) {
            throw new FileNotFoundException("No display photo: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
