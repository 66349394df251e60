// Common part of the two host stand-ins for the device's Calendar and Contacts providers
// (CalendarHostProvider, ContactsHostProvider), which Robolectric does not have: one in-memory
// SQLite database per provider, "table" and "table/<id>" URIs, selections as given, writes only
// from a sync adapter (caller_is_syncadapter=true with account_name and account_type, which also
// limit every read and write to that account's rows), batches with back-references in one
// transaction, and a change notification for each write.
package apphost;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class HostProvider extends ContentProvider {
    static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
    static final String ACCOUNT_NAME = "account_name";
    static final String ACCOUNT_TYPE = "account_type";
    static final String OWN_ACCOUNT = "account_name=? AND account_type=?";

    protected SQLiteDatabase db;

    /** CREATE statements of the tables. */
    protected abstract String[] schema();

    /** The table a URI's first path segment names, or null. */
    protected abstract String table(String pathSegment);

    /** SQL limiting the table to one account (two ?: name, type), or null. */
    protected abstract String accountScope(String table);

    /** Lets a provider fill in computed columns before an insert. */
    protected void beforeInsert(String table, ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.setForeignKeyConstraintsEnabled(true);
        for (String sql : schema()) {
            db.execSQL(sql);
        }
        return true;
    }

    /** The table and the full WHERE (selection, id of the URI, account) of a request. */
    private String[] where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> seg = uri.getPathSegments();
        // Only "table" and "table/<id>" paths resolve. Longer paths that the real providers serve,
        // such as a raw contact's data or entity subdirectory, throw here.
        String table = seg.isEmpty() || seg.size() > 2 ? null : table(seg.get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> where = new ArrayList<>();
        if (selection != null) {
            where.add("(" + selection + ")");
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        if (seg.size() == 2) {
            where.add("_id=?");
            args.add(seg.get(1));
        }
        String name = uri.getQueryParameter(ACCOUNT_NAME), type = uri.getQueryParameter(ACCOUNT_TYPE);
        if (name != null && accountScope(table) != null) {
            where.add(accountScope(table));
            args.add(name);
            args.add(type);
        }
        return new String[]{table, where.isEmpty() ? null : String.join(" AND ", where)};
    }

    /** Only the sync adapter of an account writes here, as the app's code does. */
    protected static void checkSyncAdapter(Uri uri) {
        // A write without caller_is_syncadapter=true and both account parameters throws here. The
        // real Calendar and Contacts providers also accept writes from ordinary apps that hold the
        // write permission.
        if (!"true".equals(uri.getQueryParameter(CALLER_IS_SYNCADAPTER))
                || uri.getQueryParameter(ACCOUNT_NAME) == null || uri.getQueryParameter(ACCOUNT_TYPE) == null) {
            throw new IllegalArgumentException("Writes need caller_is_syncadapter and the account: " + uri);
        }
    }

    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null, false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String[] tw = where(uri, selection, selectionArgs, args);
        Cursor c = db.query(tw[0], projection, tw[1], args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkSyncAdapter(uri);
        if (uri.getPathSegments().size() != 1) {
            throw new IllegalArgumentException("Insert into a row URI " + uri);
        }
        String table = where(uri, null, null, new ArrayList<String>())[0];
        values = new ContentValues(values);
        beforeInsert(table, values);
        long id = db.insertOrThrow(table, null, values);
        Uri row = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        notifyChange(row);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkSyncAdapter(uri);
        List<String> args = new ArrayList<>();
        String[] tw = where(uri, selection, selectionArgs, args);
        int n = db.update(tw[0], values, tw[1], args.toArray(new String[0]));
        if (n > 0) notifyChange(uri);
        return n;
    }

    /** Through the sync adapter a row goes at once (no "deleted" flag); its children go with it. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkSyncAdapter(uri);
        List<String> args = new ArrayList<>();
        String[] tw = where(uri, selection, selectionArgs, args);
        int n = db.delete(tw[0], tw[1], args.toArray(new String[0]));
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, while the real Calendar and Contacts providers return a MIME
        // type for their table and row URIs.
        return null;
    }
}
