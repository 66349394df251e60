/*
 * Exercises the calendar event editor through three entry points: the sync dialog's add button,
 * the Android calendar's custom-event intent, and the not-found fallback when an event is shown in
 * the Android calendar. Helpers build the activity from the intent another screen started and
 * reach the EditText inside each TextInputLayout. They also idle the main looper after clicks, so
 * dialogs and saves progress before assertions. Saves are checked on the server through the API
 * and, when syncing, in the CalendarContract events table. Validation cases check that the
 * activity stays open and nothing is stored.
 */
package com.ixdaza.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdaza.R;
import com.ixdaza.sync.SyncTestBase;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/** Create, edit, read-only view and confirmation of a calendar event. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventActivityTest extends SyncTestBase {

    /**
     * setup() runs create, start and resume, so views and the toolbar menu exist before the test
     * touches them.
     */
    private static CalendarEventActivity open(Intent intent) {
        return Robolectric.buildActivity(CalendarEventActivity.class, intent).setup().get();
    }

    /**
     * The ids passed here name TextInputLayouts. Text goes into the inner EditText, while
     * validation errors are read from the layout itself.
     */
    private static EditText field(Activity activity, int textInputLayoutId) {
        return ((TextInputLayout) activity.findViewById(textInputLayoutId)).getEditText();
    }

    /**
     * Idles first so a dialog shown by the last action is registered. If no new dialog appeared,
     * this returns whatever dialog was shown last.
     */
    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Save is a toolbar menu item. Idling afterwards lets a validation dialog appear or the save
     * proceed.
     */
    private static void save(CalendarEventActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
    }

    /** Opens a new event, as the calendar sync dialog's add button does, and types its name. */
    private static CalendarEventActivity openNewEvent(MainActivity main, String name) {
        // Calls the same static starter the sync dialog uses, then builds the activity from the
        // intent recorded on main.
        CalendarEventActivity.startActivityForNewEvent(main);
        CalendarEventActivity activity = open(shadowOf(main).getNextStartedActivity());
        field(activity, R.id.et_event_name).setText(name);
        return activity;
    }

    @Test
    public void createsAllDayPrivateEventWithGuestsFromSyncDialog() throws Exception {
        MainActivity main = startSignedIn("1111").get();
        // Automatic syncing is turned on, and the last assertion expects the event row in the
        // Android events table.
        CalendarSyncUtils.setAutomaticSyncing(main, true);
        CalendarSyncFragment.createAndShow(main.getSupportFragmentManager());
        idle();
        ((CalendarSyncFragment) main.getSupportFragmentManager().findFragmentByTag("CalendarSyncFragment"))
                .getView().findViewById(R.id.fab).performClick();
        CalendarEventActivity activity = open(shadowOf(main).getNextStartedActivity());

        // Saving with an empty name must set the required-field error on the name layout and keep
        // the form open.
        save(activity);
        assertEquals(activity.getString(R.string.error_required_field),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.et_event_name)).getError()));
        field(activity, R.id.et_event_name).setText("Team lunch");
        activity.findViewById(R.id.check_all_day).performClick();
        activity.findViewById(R.id.check_private).performClick();
        // Checking all-day hides the start-time field.
        assertFalse(activity.findViewById(R.id.et_event_start_time).isShown());
        activity.findViewById(R.id.btn_edit_guests).performClick();
        AlertDialog guests = dialog();
        ListView list = guests.getListView();
        assertEquals(4, list.getCount()); // the active users: Eve is not one
        assertEquals("Bob Marsh", list.getItemAtPosition(1).toString());
        // Picks Bob at position 1. After OK, the guests layout lists Alice as well without her
        // being picked, which matches the two guests saved on the server.
        list.performItemClick(null, 1, 1);
        clickOk(guests);
        assertEquals("Alice Novak\nBob Marsh\n", texts(activity.findViewById(R.id.layout_guests)));

        save(activity);
        waitFor("saved", activity::isFinishing);
        // The event is read back with Bob's token, so a guest can see it.
        JsonObject saved = api(tokenOf("2222"), "calendar.event.list").getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("Team lunch", saved.get("name").getAsString());
        assertTrue(saved.get("isAllDay").getAsBoolean() && saved.get("isPrivate").getAsBoolean());
        assertEquals(2, saved.getAsJsonArray("guests").size());
        assertEquals(Arrays.asList("Team lunch|1|tz://" + saved.get("id").getAsString()),
                rows(Events.CONTENT_URI, new String[]{Events.TITLE, Events.ALL_DAY, Events.CUSTOM_APP_URI}, null));
    }

    @Test
    public void androidCalendarOpensOwnEventWhichIsEditedAndConfirmed() throws Exception {
        startSignedIn("1111");
        String alice = tokenOf("1111"), id = saveEvent(alice, null, "Review", "u1", "u3");
        // Built like the Android calendar's custom-event intent. The assertion that follows
        // requires the manifest to resolve it to CalendarEventActivity.
        Intent intent = new Intent(CalendarContract.ACTION_HANDLE_CUSTOM_EVENT)
                .setDataAndType(ContentUris.withAppendedId(Events.CONTENT_URI, 7), "vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_CUSTOM_APP_URI, "tz://" + id);
        assertEquals(CalendarEventActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CalendarEventActivity activity = open(intent);
        // The event loads asynchronously, so the name field is polled until it shows the saved
        // name.
        waitFor("event", () -> "Review".equals(field(activity, R.id.et_event_name).getText().toString()));

        field(activity, R.id.et_event_name).setText("Review moved");
        // Alice, u1, is a guest of her own event, so she can set her confirmation state. Saving
        // must finish with RESULT_OK and store her as confirmed.
        activity.findViewById(R.id.radio_confirmation_state_confirmed).performClick();
        save(activity);
        waitFor("saved", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject saved = api(alice, "calendar.event.info", "event", id).getAsJsonObject("event");
        assertEquals("Review moved", saved.get("name").getAsString());
        assertTrue(saved.getAsJsonArray("guests").toString().contains("{\"id\":\"u1\",\"confirmationState\":\"confirmed\""));
    }

    @Test
    public void othersEventOpensReadOnlyFromNotFoundFallback() throws Exception {
        String id = saveEvent(tokenOf("2222"), null, "Bob's demo", "u1", "u2");
        MainActivity main = startSignedIn("1111").get();
        // Showing the event in the Android calendar ends in the not-found dialog. Its OK starts
        // the app's own editor, which is read from main's started intents.
        CalendarSyncUtils.showEventInAndroidCalendar(main, id);
        AlertDialog notFound = dialog();
        assertEquals(main.getString(R.string.calendar_event_not_found), message(notFound));
        clickOk(notFound);
        CalendarEventActivity activity = open(shadowOf(main).getNextStartedActivity());

        waitFor("event", () -> "Bob's demo".equals(field(activity, R.id.et_event_name).getText().toString()));
        // Another user's event opens read-only: the name field takes no input (TYPE_NULL) and the
        // save item is disabled.
        assertEquals(InputType.TYPE_NULL, field(activity, R.id.et_event_name).getInputType());
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save).isEnabled());
    }

    @Test
    public void eventEndingBeforeItStartsIsRefused() throws Exception {
        MainActivity main = startSignedIn("1111").get();
        CalendarEventActivity activity = openNewEvent(main, "Backwards");
        // Sets the end date to one day (24*3600*1000 ms) before now, written in the default date
        // format. Saving must refuse with the from/to date error, keep the activity open and
        // create no event.
        field(activity, R.id.et_event_end_date).setText(
                DateFormat.getDateInstance().format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));

        save(activity);
        assertEquals(main.getString(R.string.error_event_from_to_date), message(dialog()));
        assertFalse(activity.isFinishing());
        assertEquals(0, api(tokenOf("1111"), "calendar.event.list").getAsJsonArray("events").size());
    }

    @Test
    public void clearedDateIsRefusedAsRequired() throws Exception {
        MainActivity main = startSignedIn("1111").get();
        CalendarEventActivity activity = openNewEvent(main, "No date");
        // An emptied start date must give the required-field error on the date layout and leave
        // the activity open.
        field(activity, R.id.et_event_start_date).setText("");

        save(activity);
        assertEquals(activity.getString(R.string.error_required_field),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.et_event_start_date)).getError()));
        assertFalse(activity.isFinishing());
    }
}
