/*
 * Checks the calendar side of syncing. The sync dialog turns automatic sync on, and its go-to
 * button opens a calendar time view. CalendarSyncAdapter writes one read-only calendar holding the
 * user's events and attendees; a repeated sync with nothing changed writes nothing, while changes
 * and a removal from the guests carry over. CalendarSyncUtils writes single events from the app.
 * Server data is set with saveEvent and api, then sync runs the adapter and rows reads the
 * provider back.
 */
package com.ixdaza.sync.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.data.model.Event;
import com.ixdaza.sync.SyncTestBase;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The calendar sync dialog, the calendar sync adapter, an event opened in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest extends SyncTestBase {
    /**
     * Each event row reads as "_id|title|location|app URI".
     */
    private static final String[] EVENT = {Events._ID, Events.TITLE, Events.EVENT_LOCATION, Events.CUSTOM_APP_URI};

    /** A sync as the SyncManager runs it; the adapter skips syncs less than 2 s after the last one. */
    private void sync() throws Exception {
        // Sleeping 2.1 s keeps each call past the adapter's 2 s skip window, so every call really
        // syncs.
        Thread.sleep(2100);
        performSync(new CalendarSyncAdapter(app, true), CalendarContract.AUTHORITY);
    }

    private List<String> attendees(String eventRowId) {
        return rows(Attendees.CONTENT_URI, new String[]{Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_STATUS},
                Attendees.EVENT_ID + "=?", eventRowId);
    }

    /** The event as the app reads it from the server; restricted as the server may mark it. */
    private Event event(String id, boolean restricted) throws Exception {
        // Goes through the app's own Api service, so a signed-in session must exist.
        Event event = Api.getService(app).calendarEventInfo(id).execute().body().getEvent();
        // The private isRestricted field is set by reflection to make the event look restricted.
        ReflectionHelpers.setField(event, "isRestricted", restricted);
        return event;
    }

    private int writes() {
        // Used as a count of writes: a sync that leaves it unchanged raised no change
        // notifications on the resolver.
        return shadowOf(app.getContentResolver()).getNotifiedUris().size();
    }

    @Test
    public void dialogTurnsSyncOnAdapterWritesEventAndCalendarShowsIt() throws Exception {
        // The event is created before sign-in, with guests u1 and u2.
        String eventId = saveEvent(tokenOf("2222"), null, "Planning", "u1", "u2");
        MainActivity main = startSignedIn("1111").get();
        assertTrue(runSyncDialog(main, R.id.tv_calendar_sync, "CalendarSyncFragment", CalendarContract.AUTHORITY,
                R.id.switch_calendar_sync, R.id.layout_calendar_on, R.id.btn_refresh_calendar, R.id.btn_go_to_calendar)
                .getData().toString().startsWith("content://com.android.calendar/time/"));

        sync();
        // Exactly one calendar exists, named after the app and readable only.
        assertEquals(Arrays.asList(main.getString(R.string.app_name) + "|" + Calendars.CAL_ACCESS_READ), rows(
                Calendars.CONTENT_URI, new String[]{Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_ACCESS_LEVEL}, null));
        // The first column of the first event row is its provider _id, used to find attendees and
        // the opened URI.
        String row = rows(Events.CONTENT_URI, EVENT, null).get(0).split("\\|")[0];
        assertEquals(Arrays.asList(row + "|Planning|Meeting room A|tz://" + eventId), rows(Events.CONTENT_URI, EVENT,
                Events.CUSTOM_APP_PACKAGE + "=?", "com.ixdaza"));
        // Both guests are listed in _id order, both with the invited status.
        assertEquals(Arrays.asList("alice@example.com|" + Attendees.ATTENDEE_STATUS_INVITED,
                "bob@example.com|" + Attendees.ATTENDEE_STATUS_INVITED), attendees(row));

        CalendarSyncUtils.showEventInAndroidCalendar(main, eventId);
        // showEventInAndroidCalendar turns the server id into the provider row's view URI.
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, Long.parseLong(row)),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void unchangedSyncWritesNothingChangedEventIsUpdatedRemovedOneDeleted() throws Exception {
        String bob = tokenOf("2222"), eventId = saveEvent(bob, null, "Planning", "u1", "u2");
        MainActivity main = startSignedIn("1111").get();
        // Turns automatic syncing on directly, without the dialog.
        CalendarSyncUtils.setAutomaticSyncing(main, true);
        sync();
        String row = rows(Events.CONTENT_URI, EVENT, null).get(0).split("\\|")[0];
        int writes = writes();
        // The first sync must write, so the unchanged count below means something.
        assertTrue(writes > 0);
        sync();
        assertEquals(writes, writes());

        saveEvent(bob, eventId, "Planning moved", "u1", "u2");
        // u1 confirming shows up as the accepted attendee status after the next sync.
        api(tokenOf("1111"), "calendar.event.confirm", "event", eventId, "confirmationState", "confirmed");
        sync();
        assertEquals(Arrays.asList(row + "|Planning moved|Meeting room A|tz://" + eventId), rows(Events.CONTENT_URI, EVENT, null));
        assertEquals("alice@example.com|" + Attendees.ATTENDEE_STATUS_ACCEPTED, attendees(row).get(0));

        saveEvent(bob, eventId, "Planning moved", "u2"); // Alice is no longer a guest: it leaves her list
        sync();
        assertEquals(0, rows(Events.CONTENT_URI, EVENT, null).size());
        // Attendees are queried by the old row id, which shows they were deleted along with the
        // event.
        assertEquals(0, attendees(row).size());
    }

    @Test
    public void eventWrittenFromAppReleasesProviderClient() throws Exception {
        String id = saveEvent(tokenOf("1111"), null, "Planning");
        startSignedIn("1111");
        CalendarSyncUtils.setAutomaticSyncing(app, true);
        Event event = event(id, false);
        CalendarSyncUtils.updateOrCreateEvent(app, event); // opens the provider's database
        // Close-guard errors counted after the first write; the second write must add none, so it
        // releases what it opens.
        int open = ShadowCloseGuard.getErrors().size();
        CalendarSyncUtils.updateOrCreateEvent(app, event);
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void restrictedEventWrittenFromAppIsUpdated() throws Exception {
        String alice = tokenOf("1111"), id = saveEvent(alice, null, "Planning");
        startSignedIn("1111");
        CalendarSyncUtils.setAutomaticSyncing(app, true);
        CalendarSyncUtils.updateOrCreateEvent(app, event(id, true));
        saveEvent(alice, id, "Planning moved");
        CalendarSyncUtils.updateOrCreateEvent(app, event(id, true));
        // A restricted event is updated in place, and its row keeps the app URI but has no app
        // package.
        assertEquals(Arrays.asList("Planning moved|null|tz://" + id), rows(Events.CONTENT_URI,
                new String[]{Events.TITLE, Events.CUSTOM_APP_PACKAGE, Events.CUSTOM_APP_URI}, null));
    }
}
