/*
 * Registers content providers for the Calendar and Contacts authorities under the
 * HostContentResolver shadow and grants the four calendar and contacts permissions before each
 * test. It then offers the steps the sync tests share: running a sync adapter as the system does,
 * reading provider rows back as strings, saving events on the server, and driving a sync dialog.
 * Subclasses usually save data on the server, call performSync, then check the result with rows.
 * setUpHost must have run first, which JUnit's @Before ensures.
 */
package com.ixdaza.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Switch;

import com.ixdaza.AppTestBase;
import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import apphost.CalendarHostProvider;
import apphost.ContactsHostProvider;
import apphost.HostContentResolver;

/**
 * The host parts the syncs need: the Calendar and Contacts providers (stand-ins), their
 * permissions granted, the SyncManager's run of an adapter; and a few steps the sync tests share.
 */
@Config(shadows = HostContentResolver.class)
public abstract class SyncTestBase extends AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpHost() {
        // Registering the providers lets queries and acquireContentProviderClient for these
        // authorities resolve during tests.
        Robolectric.setupContentProvider(CalendarHostProvider.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsHostProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as UI updates posted by a sync or a
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the SyncManager does: onPerformSync on a worker thread with the authority's provider client. */
    protected void performSync(AbstractThreadedSyncAdapter adapter, String authority) throws Exception {
        Account account = TzAuthenticatorUtils.getAccount(app);
        // A FutureTask is used so that an exception thrown by the adapter resurfaces in get() and
        // fails the test.
        FutureTask<Void> sync = new FutureTask<>(() -> {
            ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(authority);
            // The authority is marked active only while the adapter runs; the finally block clears
            // it and releases the client even when the adapter throws.
            HostContentResolver.setSyncActive(account, authority, true);
            try {
                adapter.onPerformSync(account, new Bundle(), authority, provider, new SyncResult());
            } finally {
                HostContentResolver.setSyncActive(account, authority, false);
                provider.release();
            }
            return null;
        });
        new Thread(sync, "SyncAdapterThread").start();
        // waitFor polls until the task finishes, get rethrows any failure as an
        // ExecutionException, and idle then runs UI work the sync posted.
        waitFor("sync", sync::isDone);
        sync.get();
        idle();
    }

    /** Rows of a provider table, each as its columns' values joined by "|". */
    protected List<String> rows(Uri uri, String[] columns, String selection, String... args) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id keeps the row order stable for list assertions, and the try block closes
        // the cursor.
        try (Cursor c = app.getContentResolver().query(uri, columns, selection, args, "_id")) {
            while (c.moveToNext()) {
                String[] values = new String[columns.length];
                for (int i = 0; i < values.length; i++) values[i] = c.getString(i);
                // Values follow the order of columns, and a null becomes "null", e.g. title
                // "Planning" with no location joins to "Planning|null".
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }

    /** Creates (id null) or updates an event on the server as the token's user; returns its id. */
    protected String saveEvent(String token, String id, String name, String... guests) throws Exception {
        // Every event gets the same agenda, resource res1, one-hour slot, not all-day and not
        // private.
        List<String> params = new ArrayList<>(Arrays.asList("name", name, "agenda", "Next sprint", "resource", "res1",
                "start", "2030-03-04T09:00:00+00:00", "end", "2030-03-04T10:00:00+00:00", "isAllDay", "false",
                "isPrivate", "false"));
        // The "event" pair is sent only for an update.
        if (id != null) params.addAll(Arrays.asList("event", id));
        // Each guest becomes one repeated "guests" pair; with none the event has no guests.
        for (String guest : guests) params.addAll(Arrays.asList("guests", guest));
        // The id is read from the response's event object for both create and update.
        return api(token, id == null ? "calendar.event.create" : "calendar.event.update", params.toArray(new String[0]))
                .getAsJsonObject("event").get("id").getAsString();
    }

    /**
     * Opens a sync dialog from the drawer's account menu, switches sync on, refreshes, off and on
     * again; returns the intent its "go to" button starts. ids: switch, "on" layout, refresh, go to.
     */
    protected Intent runSyncDialog(MainActivity main, int menuItemId, String tag, String authority, int... ids) {
        // The arrow opens the drawer's account menu, where the given item opens the dialog.
        main.findViewById(R.id.image_arrow).performClick();
        main.findViewById(menuItemId).performClick();
        // Idling lets the dialog fragment commit before it is looked up by tag.
        idle();
        View view = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        Switch sync = (Switch) view.findViewById(ids[0]);
        Account account = TzAuthenticatorUtils.getAccount(main);
        // The switch is toggled on, off, then on, checking before each click that it holds the
        // opposite state, so the dialog ends with sync on.
        for (boolean on : new boolean[]{true, false, true}) {
            assertEquals(!on, sync.isChecked());
            sync.performClick();
            assertEquals(on, ContentResolver.getSyncAutomatically(account, authority));
            assertEquals(on, view.findViewById(ids[1]).isShown());
            // The "on" layout and the refresh button are shown only while sync is on.
            assertEquals(on, view.findViewById(ids[2]).isShown());
        }
        view.findViewById(ids[2]).performClick();
        // After the three toggles and one refresh, exactly one sync request is counted.
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
        view.findViewById(ids[3]).performClick();
        // The go-to intent is read from the activity shadow; it is null if nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }
}
