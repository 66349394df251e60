/*
 * Copies the app's events into one Android calendar per app account through the CalendarContract
 * provider, and opens a synced event in the system calendar viewer. The single-event path checks
 * the automatic-sync setting, gets the account, acquires a provider client and finds or creates
 * the calendar. It then lists that calendar's rows keyed by app URI and creates, updates or skips
 * the event. Each row is tied to its app event by the CUSTOM_APP_URI that prepareEventUri builds,
 * and stores the event's last-updated time so unchanged events are skipped. Attendee rows are
 * deleted and rebuilt on every write, and the sync settings methods pass the calendar authority to
 * SyncUtils.
 */
package com.ixdaza.sync.calendar;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.ixdaza.R;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.EventGuest;
import com.ixdaza.data.model.Resource;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.ResourceStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.SyncUtils;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.ui.calendar.CalendarEventActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class CalendarSyncUtils {

    private static final String TAG = "CalendarSyncUtils";
    /**
     * Holds the event's last-updated time in milliseconds as a decimal string.
     * prepareEventContentValues writes it and listAllEvents reads it back, so an event with no
     * newer change is not rewritten.
     */
    private static final String CALENDAR_CONTRACT_EVENTS_LAST_UPDATE = CalendarContract.Events.SYNC_DATA1;

    /**
     * Finds the provider row whose package and app URI match this event, and opens it with an
     * ACTION_VIEW intent on its content URI. When the row is missing or permission is absent, a
     * dialog is shown whose action opens the in-app event screen instead.
     */
    public static void showEventInAndroidCalendar(final Context context, final String eventId) {

        // Without READ_CALENDAR the query is not attempted at all, and the user gets the same
        // dialog and fallback as the not-found case.
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_CALENDAR) == false) {
            SimpleAlertDialog.showDialog(
                    context,
                    context.getString(R.string.calendar_event_not_found),
                    new Runnable() {
                        @Override
                        public void run() {
                            CalendarEventActivity.startActivityForEvent(context, eventId);
                        }
                    });
        } else {
            String customAppPackage = context.getApplicationContext().getPackageName();
            String customAppUri = prepareEventUri(eventId);

            ContentResolver cr = context.getContentResolver();
            // Both the package and the URI must match. Rows written for restricted events carry no
            // package, so SQL equality against NULL fails and those events end up in the
            // zero-count branch.
            final Cursor cursor = cr.query(
                    CalendarContract.Events.CONTENT_URI,
                    new String[]{
                            CalendarContract.Events._ID
                    },
                    CalendarContract.Events.CUSTOM_APP_PACKAGE + "=? AND " + CalendarContract.Events.CUSTOM_APP_URI + "=?",
                    new String[]{
                            customAppPackage,
                            customAppUri
                    },
                    null);

            if (cursor != null) {

                int eventCount = cursor.getCount();

                switch (eventCount) {
                    case 0:
                        // The event is not present in the Android calendar
                        L.w(TAG, "Calendar event not found in the Android calendar. " + eventId,
                                new Exception());

                        SimpleAlertDialog.showDialog(
                                context,
                                context.getString(R.string.calendar_event_not_found),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CalendarEventActivity.startActivityForEvent(context, eventId);
                                    }
                                });
                        break;
                    case 1:
                        // A fresh cursor sits before the first row, so it must be moved before
                        // reading. Column 0 is _ID, the only projected column.
                        cursor.moveToFirst();
                        long androidEventId = cursor.getLong(0);
                        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, androidEventId);

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(uri);
                        // NEW_TASK lets the viewer start even when the context passed in is not an
                        // activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        break;
                    // More than one match is only logged; neither the viewer nor the dialog is
                    // opened.
                    default:
                        L.e(TAG, "Wrong number of found events.", new Exception());
                }

                cursor.close();
            } else {
                L.e(TAG, "Cannot get cursor", new Exception());
            }
        }
    }

    // ----------------------------------------
    // Synchronization methods
    // ----------------------------------------

    public static void syncConfigure(Context context) {
        // Sync configuration is delegated to SyncUtils, scoped to the calendar provider's
        // authority.
        SyncUtils.syncConfigure(context, CalendarContract.AUTHORITY);
    }

    public static void syncNow(Context context) {
        SyncUtils.syncNow(context, CalendarContract.AUTHORITY);
    }

    // ----------------------------------------
    // Calendar methods
    // ----------------------------------------

    static Uri buildUri(Account account, Uri uri) {
        // CALLER_IS_SYNCADAPTER plus the account name and type mark the call as coming from this
        // account's sync adapter. The provider requires this before it lets a caller create
        // calendars or write sync-only columns such as SYNC_DATA1.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }

    /**
     * Returns the calendar id, or -1 when the query throws, the cursor is null, or more than one
     * calendar matches. Callers treat any negative value as "no calendar". The lookup filters only
     * on ACCOUNT_NAME. With no match, it inserts a calendar named after the app and reads the new
     * id from the last path segment of the returned URI.
     */
    public static long findOrCreateCalendar(Context context,
                                            Account account,
                                            ContentProviderClient provider) {
        String calendarName = context.getString(R.string.app_name);
        long calId = -1;
        Uri uri = buildUri(account, Calendars.CONTENT_URI);
        Cursor cursor = null;
        try {
            cursor = provider.query(
                    uri,
                    new String[]{
                            Calendars._ID
                    },
                    Calendars.ACCOUNT_NAME + " = ?",
                    new String[]{
                            account.name
                    },
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 1) {
                    L.e(TAG, "There are more then 1 calendars for the account", new Exception());
                } else if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    calId = cursor.getLong(cursor.getColumnIndex(Calendars._ID));
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
                    cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
                    cv.put(CalendarContract.Calendars.NAME, calendarName);
                    cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName);
                    cv.put(CalendarContract.Calendars.CALENDAR_COLOR, ContextCompat.getColor(context, R.color.colorPrimary));
                    // With read-only access, calendar apps show the events but do not offer to
                    // edit them.
                    cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
                    cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
                    cv.put(CalendarContract.Calendars.VISIBLE, 1);
                    cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

                    Uri newCalendarUrl = provider.insert(uri, cv);
                    calId = Long.parseLong(newCalendarUrl.getLastPathSegment());
                }
            } else {
                L.e(TAG, "No cursor", new Exception());
            }
        } catch (RemoteException e) {
            L.e(TAG, "Calendar provider error.", e);
        } finally {
            // The finally block closes the cursor whether the query or insert succeeded, failed or
            // threw.
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return calId;
    }

    // ----------------------------------------
    // Event Methods
    // ----------------------------------------

    public static void updateOrCreateEvent(Context context, Event event) {

        // When automatic syncing is off, nothing is written to the provider; only a warning is
        // logged.
        if (getAutomaticSyncing(context)) {

            Account account = TzAuthenticatorUtils.getAccount(context);
            // The client is released once the work is done, whether or not a calendar id was
            // found. findOrCreateCalendar handles provider errors itself, so they do not skip the
            // release.
            ContentProviderClient provider = context.getContentResolver().
                    acquireContentProviderClient(CalendarContract.CONTENT_URI);
            long calendarId = findOrCreateCalendar(context, account, provider);
            if (calendarId >= 0) {
                String eventUri = prepareEventUri(event.getId());
                // Every row in the calendar is listed just to look up this one event by its app
                // URI. A null result means the event has not been written yet.
                Map<String, InternalEventInfo> appEvents = listAllEvents(account, provider, calendarId);
                InternalEventInfo existingEventInfo = appEvents.get(eventUri);

                updateOrCreateEvent(context, account, provider, calendarId, event, eventUri, existingEventInfo);
            }
            provider.release();
        } else {
            L.w(TAG, "sync is not switched on", new Exception());
        }
    }

    /**
     * The choice is based on timestamps. With no existing row the event is inserted. Otherwise it
     * is rewritten only when its updated time is strictly greater than the stored one. For
     * example, stored "1000" and updated 1500 gives an update, while updated 1000 gives a skip. A
     * row with no stored time counts as 0, so any positive time causes an update.
     */
    public static void updateOrCreateEvent(Context context,
                                           Account account,
                                           ContentProviderClient provider,
                                           long calendarId,
                                           Event event,
                                           @NonNull String eventAppUri,
                                           @Nullable InternalEventInfo existingEventInfo) {

        String appPackage = context.getApplicationContext().getPackageName();
        Uri uri = buildUri(account, CalendarContract.Events.CONTENT_URI);

        try {
            if (existingEventInfo == null) {

                createEvent(account, provider, calendarId, event, appPackage, eventAppUri, uri);
                L.d(TAG, "New event created");
            } else if (event.getUpdated().getTime() > existingEventInfo.getLastUpdateAsLong()) {
                updateEvent(account,
                        provider,
                        calendarId,
                        event,
                        appPackage,
                        eventAppUri,
                        uri,
                        existingEventInfo.eventProviderId);
                L.d(TAG, "Existing event updated");
            } else {
                L.d(TAG, "Existing event NOT updated");
            }
        } catch (RemoteException e) {
            L.e(TAG, "Calendar provider error, for event.", e);
        }
    }

    /**
     * The returned string is compared as-is against CUSTOM_APP_URI in queries and as the key in
     * listAllEvents. Every writer and reader must therefore build it through this method.
     * Uri.decode turns any percent-escapes in the id into plain characters.
     */
    public static String prepareEventUri(String eventId) {
        // The "tz://" prefix marks events created by this app.
        return Uri.decode("tz://" + eventId);
    }

    /**
     * Inserts the row, then parses the new provider id from the returned URI. The attendee rows
     * need that id, so the insert must come first.
     */
    private static void createEvent(Account account,
                                    ContentProviderClient provider,
                                    long calId,
                                    Event event,
                                    String appPackage,
                                    String eventAppUri,
                                    Uri uri) throws RemoteException {
        long eventProviderId;

        ContentValues cv = prepareEventContentValues(
                calId,
                event,
                appPackage,
                eventAppUri);

        // The uri parameter is reused to hold the inserted row's URI, and ContentUris.parseId
        // reads its trailing number.
        uri = provider.insert(uri, cv);
        eventProviderId = ContentUris.parseId(uri);

        updateEventsAttendees(account, provider, event, eventProviderId);

    }

    /**
     * Rewrites every event column and then rebuilds the attendees. The attendee rows are keyed by
     * the eventProviderId that listAllEvents read.
     */
    private static void updateEvent(Account account,
                                    ContentProviderClient provider,
                                    long calId,
                                    Event event,
                                    String appPackage,
                                    String eventAppUri,
                                    Uri uri,
                                    long eventProviderId) throws RemoteException {

        String selection = CalendarContract.Events.CALENDAR_ID + "=? AND " +
                "(" + CalendarContract.Events.CUSTOM_APP_PACKAGE + "=? OR " +
                CalendarContract.Events.CUSTOM_APP_PACKAGE + " IS NULL) AND " +
                CalendarContract.Events.CUSTOM_APP_URI + "=?";
        // The order must match the three placeholders above: calendar id, then package, then app
        // URI.
        String[] selectionArgs = new String[]{
                String.valueOf(calId),
                appPackage,
                eventAppUri
        };

        ContentValues cv = prepareEventContentValues(
                calId,
                event,
                appPackage,
                eventAppUri);

        // The row is matched by calendar, package (none for restricted events) and app URI rather
        // than by provider id, while attendees below use the provider id.
        provider.update(uri, cv, selection, selectionArgs);

        updateEventsAttendees(account, provider, event, eventProviderId);
    }

    /**
     * Builds the column set shared by insert and update. All-day events become UTC-midnight start
     * and end times; timed events keep their exact milliseconds with the device's current time
     * zone.
     */
    private static ContentValues prepareEventContentValues(long calID, Event event, String appPackage, String eventAppUri) {
        long startMillis, endMillis;
        if (event.isAllDay()) {
            // All-day events are stored as midnight UTC of the local date.

            Calendar tmpCal = Calendar.getInstance();
            // The day, month and year are read in the device's default zone. For example, a start
            // at 23:30 on 5 March in a UTC+2 zone is 21:30 UTC, and it is stored as 5 March 00:00
            // UTC.
            tmpCal.setTime(event.getStart());

            Calendar calToUse = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() drops the current time of day that getInstance filled in, so only the three
            // date fields set below count.
            calToUse.clear();
            calToUse.set(Calendar.YEAR, tmpCal.get(Calendar.YEAR));
            calToUse.set(Calendar.MONTH, tmpCal.get(Calendar.MONTH));
            calToUse.set(Calendar.DAY_OF_MONTH, tmpCal.get(Calendar.DAY_OF_MONTH));
            startMillis = calToUse.getTime().getTime();

            tmpCal = Calendar.getInstance();
            tmpCal.setTime(event.getEnd());

            calToUse = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calToUse.clear();
            calToUse.set(Calendar.YEAR, tmpCal.get(Calendar.YEAR));
            calToUse.set(Calendar.MONTH, tmpCal.get(Calendar.MONTH));
            calToUse.set(Calendar.DAY_OF_MONTH, tmpCal.get(Calendar.DAY_OF_MONTH));
            endMillis = calToUse.getTime().getTime();
        } else {
            startMillis = event.getStart().getTime();
            endMillis = event.getEnd().getTime();
        }

        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.DTSTART, startMillis);
        cv.put(CalendarContract.Events.DTEND, endMillis);
        cv.put(CalendarContract.Events.TITLE, event.getName());
        cv.put(CalendarContract.Events.DESCRIPTION, event.getAgenda());
        cv.put(CalendarContract.Events.CALENDAR_ID, calID);

        if (event.isAllDay()) {
            // All-day rows are stored with a UTC time zone, which matches the UTC midnights
            // computed above.
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        } else {
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        }

        cv.put(CalendarContract.Events.ALL_DAY, event.isAllDay() ? 1 : 0);
        cv.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);

        // Restricted events are stored with no package. That is why the update selection also
        // accepts a NULL package, and why showEventInAndroidCalendar does not find them.
        if (event.isRestricted() == false)
            cv.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, appPackage);

        cv.put(CalendarContract.Events.CUSTOM_APP_URI, eventAppUri);
        // Stored as a string and parsed back by InternalEventInfo.getLastUpdateAsLong.
        cv.put(CALENDAR_CONTRACT_EVENTS_LAST_UPDATE, String.valueOf(event.getUpdated().getTime()));

        final Resource resource = ResourceStore.getResource(event.getResourceId());
        // When no resource is found the location key is left out. On an update, the row's earlier
        // location then stays as it was.
        if (resource != null) {
            cv.put(CalendarContract.Events.EVENT_LOCATION, resource.getName());
        }

        return cv;
    }

    /**
     * Deletes every attendee row for the provider event and inserts one row per guest that
     * UserStore knows. Guests with no user are skipped with a warning, so the rebuilt list can be
     * shorter than the guest list.
     */
    private static void updateEventsAttendees(Account account,
                                              ContentProviderClient provider,
                                              Event event,
                                              long eventProviderId) throws RemoteException {

        Uri attendeesUri = buildUri(account, CalendarContract.Attendees.CONTENT_URI);
        String selection = CalendarContract.Attendees.EVENT_ID + "=?";
        String[] selectionArgs = new String[]{
                String.valueOf(eventProviderId)
        };

        provider.delete(attendeesUri, selection, selectionArgs);

        for (EventGuest guest : event.getGuests()) {
            User user = UserStore.getUser(guest.getId());
            if (user != null) {
                ContentValues cv = new ContentValues();
                cv.put(CalendarContract.Attendees.EVENT_ID, eventProviderId);
                cv.put(CalendarContract.Attendees.ATTENDEE_EMAIL, user.getEmail());
                cv.put(CalendarContract.Attendees.ATTENDEE_NAME, user.getFullName());
                int attendeeStatus;
                // Maps the app's confirmation state to a provider status. Any state not listed
                // falls to ATTENDEE_STATUS_NONE.
                switch (guest.getConfirmationState()) {
                    case CONFIRMED:
                        attendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;
                        break;
                    case NO:
                        attendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;
                        break;
                    case MAYBE:
                        attendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;
                        break;
                    case UNCONFIRMED:
                        attendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_INVITED;
                        break;
                    default:
                        attendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_NONE;
                        break;
                }
                cv.put(CalendarContract.Attendees.ATTENDEE_STATUS, attendeeStatus);
                provider.insert(attendeesUri, cv);
            } else {
                L.w(TAG, "User not found. guestId=" + guest.getId() + ", eventId=" + event.getId(), new Exception());
            }
        }
    }

    /**
     * Queries the ids of all rows in the calendar and deletes them one at a time by id URI. A
     * provider error is logged and stops the loop at that point.
     */
    static void deleteAllEvents(Account account, ContentProviderClient provider, long calID) {

        try {
            Uri uri = buildUri(account, CalendarContract.Events.CONTENT_URI);

            Cursor cur = provider.query(
                    uri,
                    new String[]{
                            CalendarContract.Events._ID
                    },
                    CalendarContract.Events.CALENDAR_ID + " = ?",
                    new String[]{
                            String.valueOf(calID)
                    },
                    null);

            try {
                while (cur.moveToNext()) {
                    Uri deleteUri = ContentUris.withAppendedId(uri, cur.getInt(0));
                    provider.delete(deleteUri, null, null);
                }
            } finally {
                // The inner finally block closes the cursor even when a delete throws.
                cur.close();
            }
        } catch (RemoteException e) {
            L.e(TAG, "Calendar provider problem.", e);
        }
    }

    /**
     * Returns a map from app URI to row id and stored update time, for all rows in the calendar.
     * If two rows share a URI, the later one replaces the earlier. On a provider error, whatever
     * was collected so far is returned, which is an empty map if the query itself failed.
     */
    static Map<String, InternalEventInfo> listAllEvents(Account account, ContentProviderClient provider, long calID) {

        Map<String, InternalEventInfo> eventInfoMap = new HashMap<>();

        try {
            Uri uri = buildUri(account, CalendarContract.Events.CONTENT_URI);

            Cursor cursor = provider.query(
                    uri,
                    new String[]{
                            CalendarContract.Events._ID,
                            CalendarContract.Events.CUSTOM_APP_URI,
                            CALENDAR_CONTRACT_EVENTS_LAST_UPDATE
                    },
                    CalendarContract.Events.CALENDAR_ID + " = ?",
                    new String[]{
                            String.valueOf(calID)
                    },
                    null);

            while (cursor.moveToNext()) {
                long eventProviderId = cursor.getLong(0);
                String eventUri = cursor.getString(1);
                String lastUpdate = cursor.getString(2);
                eventInfoMap.put(eventUri, new InternalEventInfo(eventProviderId, eventUri, lastUpdate));
            }
            cursor.close();
        } catch (RemoteException e) {
            L.e(TAG, "Calendar provider problem.", e);
        }

        return eventInfoMap;
    }

    /**
     * Deletes each row by calendar id and app URI taken from the map values; the map keys are not
     * used. Each delete is tried on its own, so one failure is logged and the loop moves on.
     */
    static void deleteEvents(Account account, ContentProviderClient provider, long calID, Map<String, InternalEventInfo> eventsInfo) {

        Uri uri = buildUri(account, CalendarContract.Events.CONTENT_URI);

        for (InternalEventInfo info : eventsInfo.values()) {
            String eventUrl = info.eventUri;
            String selection = CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.CUSTOM_APP_URI + "=?";
            String[] selectionArgs = new String[]{
                    String.valueOf(calID),
                    eventUrl,
            };

            try {
                provider.delete(uri, selection, selectionArgs);
            } catch (RemoteException e) {
                L.e(TAG, "Calendar provider error.", e);
            }
        }
    }

    /**
     * Holds one provider row as read by listAllEvents: its provider id, its app URI and its stored
     * update time.
     */
    static class InternalEventInfo {
        private long eventProviderId;
        @NonNull
        private String eventUri;
        @Nullable
        private String lastUpdate;

        InternalEventInfo(long eventProviderId, @NonNull String eventUri, @Nullable String lastUpdate) {
            this.eventProviderId = eventProviderId;
            this.eventUri = eventUri;
            this.lastUpdate = lastUpdate;
        }

        long getLastUpdateAsLong() {
            // Null becomes 0, so any event with a positive updated time counts as newer. A
            // non-numeric string would make parseLong throw NumberFormatException.
            return lastUpdate != null ? Long.parseLong(lastUpdate) : 0;
        }
    }

    // ----------------------------------------
    // Settings Methods
    // ----------------------------------------

    public static void setAutomaticSyncing(Context context, boolean syncAutomatically) {
        // Sets the calendar-authority flag that getAutomaticSyncing reads.
        SyncUtils.setAutomaticSyncing(context, CalendarContract.AUTHORITY, syncAutomatically);
    }

    public static boolean getAutomaticSyncing(Context context) {
        // updateOrCreateEvent checks this flag before touching the provider.
        return SyncUtils.getAutomaticSyncing(context, CalendarContract.AUTHORITY);
    }

    public static boolean isSyncActive(Context context) {
        // Reports SyncUtils' view of whether a sync is currently running for the calendar
        // authority.
        return SyncUtils.isSyncActive(context, CalendarContract.AUTHORITY);
    }
}
