// Stand-in for the device's Calendar provider (CalendarContract, authority com.android.calendar),
// which Robolectric does not have: the calendars, events and attendees tables with the columns the
// app's calendar sync reads and writes (com.ixdaza.sync.calendar). An event belongs to the account
// of its calendar; deleting an event deletes its attendees. Register it with
// Robolectric.setupContentProvider(CalendarHostProvider.class, CalendarContract.AUTHORITY).
package apphost;

import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

public class CalendarHostProvider extends HostProvider {
    private static final String ACCOUNT_CALENDARS = "SELECT _id FROM calendars WHERE " + OWN_ACCOUNT;

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, " + Calendars.ACCOUNT_NAME + ", "
                        + Calendars.ACCOUNT_TYPE + ", " + Calendars.NAME + ", " + Calendars.CALENDAR_DISPLAY_NAME + ", "
                        + Calendars.CALENDAR_COLOR + " INTEGER, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
                        + Calendars.OWNER_ACCOUNT + ", " + Calendars.VISIBLE + " INTEGER, "
                        + Calendars.SYNC_EVENTS + " INTEGER)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, " + Events.CALENDAR_ID
                        + " INTEGER NOT NULL REFERENCES calendars(_id) ON DELETE CASCADE, "
                        + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.TITLE + ", "
                        + Events.DESCRIPTION + ", " + Events.EVENT_TIMEZONE + ", " + Events.ALL_DAY + " INTEGER, "
                        + Events.ACCESS_LEVEL + " INTEGER, " + Events.CUSTOM_APP_PACKAGE + ", "
                        + Events.CUSTOM_APP_URI + ", " + Events.SYNC_DATA1 + ", " + Events.EVENT_LOCATION + ")",
                "CREATE TABLE attendees (_id INTEGER PRIMARY KEY, " + Attendees.EVENT_ID
                        + " INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE, "
                        + Attendees.ATTENDEE_EMAIL + ", " + Attendees.ATTENDEE_NAME + ", "
                        + Attendees.ATTENDEE_STATUS + " INTEGER)"
        };
    }

    /**
     * Only these three tables are served. Paths that the real Calendar provider also has, such as
     * reminders and instances, resolve to null and throw IllegalArgumentException.
     */
    @Override
    protected String table(String pathSegment) {
        switch (pathSegment) {
            case "calendars":
            case "events":
            case "attendees":
                return pathSegment;
            default:
                return null;
        }
    }

    @Override
    protected String accountScope(String table) {
        switch (table) {
            case "calendars":
                return OWN_ACCOUNT;
            case "events":
                return Events.CALENDAR_ID + " IN (" + ACCOUNT_CALENDARS + ")";
            default:
                return Attendees.EVENT_ID + " IN (SELECT _id FROM events WHERE " + Events.CALENDAR_ID
                        + " IN (" + ACCOUNT_CALENDARS + "))";
        }
    }
}
