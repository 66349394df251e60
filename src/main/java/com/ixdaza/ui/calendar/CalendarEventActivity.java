/*
 * Lets the user create a new calendar event or view and edit an existing one that is fetched from
 * the API. For a new event, onCreate fills the form with the current time plus one hour and adds
 * the current user as a guest. For an existing event, the id comes from the authority of the
 * "customAppUri" extra, and an info loader fills the form through fillData. Saving runs
 * checkFields, then restarts the update-or-create loader, which reads the form when it is created;
 * on success the event is written locally and the activity finishes. The flags, resource id and
 * guest-id set are kept across recreation through the saved instance state.
 */
package com.ixdaza.ui.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.CalendarEventsInfoApiLoader;
import com.ixdaza.data.loader.CalendarEventsUpdateOrCreateApiLoader;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.EventGuest;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;
import com.ixdaza.data.model.response.RecentAddResponse;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.system.Utils;
import com.ixdaza.ui.common.activity.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;

public class CalendarEventActivity extends BaseActivity {

    private static final String TAG = "CalendarEventActivity";

    /**
     * Intent extra read in onCreate with a default of false, so an intent that lacks it takes the
     * edit path.
     */
    private static final String ARG_NEW_EVENT = "ARG_NEW_EVENT";

    /**
     * Saved-state keys, one for each of the four fields below that onSaveInstanceState writes and
     * onCreate reads back.
     */
    private static final String KEY_EVENT_INFO_LOADED = "KEY_EVENT_INFO_LOADED";
    private static final String KEY_EVENT_READ_ONLY = "KEY_EVENT_READ_ONLY";
    private static final String KEY_EVENT_RESOURCE_ID = "KEY_EVENT_RESOURCE_ID";
    private static final String KEY_EVENT_GUESTS = "KEY_EVENT_GUESTS";

    /**
     * Read from the intent on every onCreate rather than saved, because the intent survives
     * recreation.
     */
    private boolean createNewEvent;

    /**
     * Set to true only after the info loader succeeds; onCreate uses it to decide whether to fetch
     * again after recreation.
     */
    private boolean eventInfoLoaded;
    /**
     * Taken from the loaded event; when true, makeReadOnly locks the form and onPrepareOptionsMenu
     * disables saving.
     */
    private boolean eventReadOnly = false;
    /**
     * Copied from the loaded event and passed back unchanged in the save request; it stays null
     * for a new event.
     */
    private String eventResourceId;
    /**
     * User ids of the guests; being a set, an id added twice is stored once. On recreation it is
     * replaced by the instance restored from the bundle.
     */
    private HashSet<String> eventGuests = new HashSet<>();

    private Uri eventUri;
    /**
     * Authority of the custom event URI; stays null for a new event, which also stops the recents
     * call in onCreate.
     */
    private String eventId;

    private View layoutConfirmationState;
    private RadioGroup radioGroupConfirmationState;
    private View layoutEvent;
    private ProgressBar progressLoading;
    private TextInputLayout etEventName;
    private TextInputEditText etEventAgenda;
    private TextInputLayout etEventStartDate;
    private TextInputLayout etEventStartTime;
    private TextInputLayout etEventEndDate;
    private TextInputLayout etEventEndTime;
    private TextView tvTimeZone;
    private CheckBox checkAllDay;
    private CheckBox checkPrivate;
    private Button btnEditGuests;
    private LinearLayout layoutGuests;

    /**
     * Sets only the new-event flag, so no event id reaches onCreate.
     */
    public static void startActivityForNewEvent(Context context) {
        Intent intent = new Intent(context, CalendarEventActivity.class);
        intent.putExtra(ARG_NEW_EVENT, true);
        context.startActivity(intent);
    }

    /**
     * Wraps the id in a custom URI; onCreate reads it back as that URI's authority.
     */
    public static void startActivityForEvent(Context context, String eventId) {
        Intent intent = new Intent(context, CalendarEventActivity.class);
        intent.putExtra(ARG_NEW_EVENT, false);
        intent.putExtra("customAppUri", CalendarSyncUtils.prepareEventUri(eventId));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is restored before the views are built so that showGuests and makeReadOnly,
        // called later here, use the restored guests and read-only flag.
        super.onCreate(savedInstanceState);

        // Called before the getUserId and getUser lookups made later in this method and in
        // showGuests.
        UserStore.loadData(this);

        if (savedInstanceState != null) {
            eventInfoLoaded = savedInstanceState.getBoolean(KEY_EVENT_INFO_LOADED);
            eventReadOnly = savedInstanceState.getBoolean(KEY_EVENT_READ_ONLY);
            eventResourceId = savedInstanceState.getString(KEY_EVENT_RESOURCE_ID);
            //noinspection unchecked
            eventGuests = (HashSet<String>) savedInstanceState.getSerializable(KEY_EVENT_GUESTS);
        }

        setContentView(R.layout.activity_calendar_event);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.calendar_event_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutEvent = findViewById(R.id.layout_event);
        progressLoading = (ProgressBar) findViewById(R.id.pb_loading_progress);

        etEventName = (TextInputLayout) findViewById(R.id.et_event_name);
        etEventAgenda = (TextInputEditText) findViewById(R.id.et_event_agenda);
        etEventStartDate = (TextInputLayout) findViewById(R.id.et_event_start_date);
        etEventStartTime = (TextInputLayout) findViewById(R.id.et_event_start_time);
        etEventEndDate = (TextInputLayout) findViewById(R.id.et_event_end_date);
        etEventEndTime = (TextInputLayout) findViewById(R.id.et_event_end_time);
        tvTimeZone = (TextView) findViewById(R.id.tv_time_zone);
        checkAllDay = (CheckBox) findViewById(R.id.check_all_day);
        checkPrivate = (CheckBox) findViewById(R.id.check_private);
        btnEditGuests = (Button) findViewById(R.id.btn_edit_guests);
        layoutGuests = (LinearLayout) findViewById(R.id.layout_guests);
        layoutConfirmationState = findViewById(R.id.layout_confirmation_state);
        radioGroupConfirmationState = (RadioGroup) findViewById(R.id.radio_confirmation_state);

        // Tapping any of the four date or time fields opens a picker seeded from that field's
        // current text.
        etEventStartDate.getEditText().setOnClickListener(dateOnClickListener);
        etEventStartTime.getEditText().setOnClickListener(timeOnClickListener);
        etEventEndDate.getEditText().setOnClickListener(dateOnClickListener);
        etEventEndTime.getEditText().setOnClickListener(timeOnClickListener);

        // INVISIBLE keeps the space of the time fields; while all-day is checked their contents
        // are ignored by checkFields and getDateAndTime.
        checkAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etEventStartTime.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
                etEventEndTime.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
            }
        });

        btnEditGuests.setOnClickListener(editGuestsOnClickListener);

        createNewEvent = getIntent().getBooleanExtra(ARG_NEW_EVENT, false);
        // All formatting and parsing below uses the device default time zone, which this label
        // shows.
        tvTimeZone.setText(getString(R.string.calendar_event_time_zone, TimeZone.getDefault().getDisplayName()));

        // The start takes the current date and time and the end one hour later, so 10:15 becomes
        // 11:15. The same Date is shifted in place only after both date fields are set.
        if (createNewEvent) {
            // create new event
            Date date = new Date();
            setDate(etEventStartDate.getEditText(), date);
            setDate(etEventEndDate.getEditText(), date);
            setTime(etEventStartTime.getEditText(), date);
            date.setTime(date.getTime() + DateUtils.HOUR_IN_MILLIS);
            setTime(etEventEndTime.getEditText(), date);
            // Puts the creator among the guests, so the save request carries a confirmation state
            // for them.
            eventGuests.add(UserStore.getUserId(this));
        } else {
            // edit event
            String tzEventCustomUriString = getIntent().getStringExtra("customAppUri");
            Uri tzEventCustomUri = Uri.parse(tzEventCustomUriString);

            // The authority part of the custom URI is the event id.
            eventId = tzEventCustomUri.getAuthority();
            eventUri = getIntent().getData();

            Loader loader = getSupportLoaderManager().getLoader(R.id.loader_calendars_events_info);
            // An existing loader means a fetch was running before recreation and is reattached.
            // Otherwise the fetch runs only if data was never loaded, because onLoadFinished
            // destroys the loader after each result.
            if (loader != null || !eventInfoLoaded) {
                showProgress(true);
                getSupportLoaderManager().initLoader(R.id.loader_calendars_events_info, null, mLoaderCallbacksCalendarEventsInfo);
            }
        }

        // Reattaches to a save that was in progress before recreation. initLoader reuses an
        // existing loader with this id instead of starting a second save.
        Loader loader = getSupportLoaderManager().getLoader(R.id.loader_calendars_events_update_or_create);
        if (loader != null) {
            showProgress(true);
            getSupportLoaderManager().initLoader(R.id.loader_calendars_events_update_or_create, null, mLoaderCallbacksCalendarEventsUpdateOrCreate);
        }

        // Shows the restored or initial guests at once; on the edit path fillData calls both again
        // when the data arrives.
        showGuests();
        makeReadOnly();

        // send recent calendar event
        if (savedInstanceState == null && eventId != null) {
            // Sent only on first creation and only when editing, so a rotation does not resend it;
            // a failure is only logged.
            Call<RecentAddResponse> recentAdd = Api.getService(this).recentAdd(RecentListItem.Type.EVENT, eventId);
            Api.loadApiData(this, recentAdd, new Api.LoadDataCallback<RecentAddResponse>() {
                @Override
                public void onLoadDone(ApiResult<RecentAddResponse> result) {
                    if (!result.isOk()) {
                        L.e(TAG, "Error when sending recents.add: " + result.getApiError().getErrorCode(), new Exception());
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_EVENT_INFO_LOADED, eventInfoLoaded);
        outState.putBoolean(KEY_EVENT_READ_ONLY, eventReadOnly);
        outState.putString(KEY_EVENT_RESOURCE_ID, eventResourceId);
        outState.putSerializable(KEY_EVENT_GUESTS, eventGuests);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_calendar_event, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemSave = menu.findItem(R.id.action_save);
        // Runs again when makeReadOnly calls supportInvalidateOptionsMenu, which disables saving
        // once the event turns out to be read-only.
        menuItemSave.setEnabled(!eventReadOnly);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up navigation closes the screen without saving.
                finish();
                break;
            case R.id.action_save:
                onSave();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * restartLoader, not initLoader, so every save builds a fresh loader that captures the current
     * form values and replaces any earlier one.
     */
    private void onSave() {
        if (checkFields()) {
            getSupportLoaderManager().restartLoader(R.id.loader_calendars_events_update_or_create, null, mLoaderCallbacksCalendarEventsUpdateOrCreate);
        }
    }

    // DATA LOADERS

    private final LoaderManager.LoaderCallbacks<ApiResult<CalendarEventInfoCreateUpdateResponse>> mLoaderCallbacksCalendarEventsInfo =
            new LoaderManager.LoaderCallbacks<ApiResult<CalendarEventInfoCreateUpdateResponse>>() {
                @Override
                public Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> onCreateLoader(int id, Bundle args) {
                    // Fetches the event by the id taken from the intent.
                    return new CalendarEventsInfoApiLoader(CalendarEventActivity.this, eventId);
                }

                @Override
                public void onLoadFinished(Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> loader, ApiResult<CalendarEventInfoCreateUpdateResponse> data) {
                    // Destroyed on every result so a later onCreate finds no loader and goes by
                    // eventInfoLoaded alone.
                    getSupportLoaderManager().destroyLoader(R.id.loader_calendars_events_info);

                    // On failure the progress bar is hidden and the error is handled, but
                    // eventInfoLoaded stays false; an accessDenied code is also logged.
                    if (data.isOk()) {
                        eventInfoLoaded = true;
                        showProgress(false);
                        fillData(data.getData().getEvent());
                    } else {
                        showProgress(false);
                        ErrorHandler.handleApiError(CalendarEventActivity.this, data.getApiError(), new Exception());

                        if ("accessDenied".equals(data.getApiError().getErrorCode())) {
                            L.e(TAG, "Event access denied", new Exception());
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> loader) {

                }
            };

    private final LoaderManager.LoaderCallbacks<ApiResult<CalendarEventInfoCreateUpdateResponse>> mLoaderCallbacksCalendarEventsUpdateOrCreate =
            new LoaderManager.LoaderCallbacks<ApiResult<CalendarEventInfoCreateUpdateResponse>>() {
                @Override
                public Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> onCreateLoader(int id, Bundle args) {
                    // For an all-day event the time fields are skipped and the end gets one extra
                    // day. For example, an all-day event that ends on 5 March is sent with an end
                    // of 6 March 00:00, which undoes the day fillData subtracts.
                    boolean allDay = checkAllDay.isChecked();
                    Date start = getDateAndTime(etEventStartDate.getEditText(), etEventStartTime.getEditText(), !allDay, false);
                    Date end = getDateAndTime(etEventEndDate.getEditText(), etEventEndTime.getEditText(), !allDay, allDay);
                    String[] eventGuestsStringArray = eventGuests.toArray(new String[eventGuests.size()]);

                    Event.ConfirmationState confirmationState = null;
                    // A confirmation state is sent only when the current user is a guest;
                    // otherwise it stays null.
                    if (eventGuests.contains(UserStore.getUserId(CalendarEventActivity.this))) {
                        switch (radioGroupConfirmationState.getCheckedRadioButtonId()) {
                            case R.id.radio_confirmation_state_confirmed:
                                confirmationState = Event.ConfirmationState.CONFIRMED;
                                break;
                            case R.id.radio_confirmation_state_maybe:
                                confirmationState = Event.ConfirmationState.MAYBE;
                                break;
                            case R.id.radio_confirmation_state_no:
                                confirmationState = Event.ConfirmationState.NO;
                                break;
                            // -1 is the RadioGroup value for no selection, which maps to
                            // UNCONFIRMED.
                            case -1:
                                confirmationState = Event.ConfirmationState.UNCONFIRMED;
                                break;
                            // An unknown button id is logged, and confirmationState is left null.
                            default:
                                // unknown ConfirmationState radio button
                                L.e(TAG, "Unknown confirmation radio resource: " + radioGroupConfirmationState.getCheckedRadioButtonId(), new Exception());
                                break;
                        }
                    }

                    // eventId is null for a new event and set when editing; eventResourceId is
                    // passed back as it was loaded.
                    return new CalendarEventsUpdateOrCreateApiLoader(CalendarEventActivity.this, eventId, etEventName.getEditText().getText().toString(), etEventAgenda.getText().toString(), start, end, allDay, checkPrivate.isChecked(), confirmationState, eventResourceId, eventGuestsStringArray);
                }

                @Override
                public void onLoadFinished(Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> loader, ApiResult<CalendarEventInfoCreateUpdateResponse> data) {
                    // Destroyed so the result is not delivered again, for example after
                    // recreation.
                    getSupportLoaderManager().destroyLoader(R.id.loader_calendars_events_update_or_create);

                    // On success the local calendar copy is updated, RESULT_OK is set and the
                    // screen closes; on failure the error is only passed to ErrorHandler.
                    if (data.isOk()) {
                        Event event = data.getData().getEvent();

                        updateOrCreateLocalEvent(event);

                        Utils.toast(CalendarEventActivity.this, "Event updated...");

                        showProgress(false);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ErrorHandler.handleApiError(CalendarEventActivity.this, data.getApiError(), new Exception());
                    }
                }

                @Override
                public void onLoaderReset(Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> loader) {

                }
            };


    // FILL DATA

    private boolean checkFields() {
        // Each check stays on the left of &&, so every field is validated and shows its own error,
        // rather than stopping at the first empty one.
        boolean ok = checkTextInputLayout(etEventName);
        ok = checkTextInputLayout(etEventStartDate) && ok;
        ok = checkTextInputLayout(etEventEndDate) && ok;

        if (!checkAllDay.isChecked()) {
            ok = checkTextInputLayout(etEventStartTime) && ok;
            ok = checkTextInputLayout(etEventEndTime) && ok;
        }

        // An empty date or time leaves nothing to compare; its field already shows the error.
        if (!ok) {
            return false;
        }

        // check dates
        boolean allDay = checkAllDay.isChecked();
        // Only a start later than the end is rejected, so equal times pass. For all-day events the
        // end is already moved forward a day: 5 March to 5 March compares 5 March 00:00 with 6
        // March 00:00.
        Date start = getDateAndTime(etEventStartDate.getEditText(), etEventStartTime.getEditText(), !allDay, false);
        Date end = getDateAndTime(etEventEndDate.getEditText(), etEventEndTime.getEditText(), !allDay, allDay);
        if (start.after(end)) {
            SimpleAlertDialog.showDialog(CalendarEventActivity.this, R.string.error_event_from_to_date);
            return false;
        }

        return ok;
    }

    private boolean checkTextInputLayout(TextInputLayout textInputLayout) {
        // Clears any earlier error first, so a corrected field loses its message; text that is
        // only whitespace counts as empty.
        textInputLayout.setError(null);

        if (textInputLayout.getEditText().getText().toString().trim().length() == 0) {
            textInputLayout.setError(getText(R.string.error_required_field));
            return false;
        }

        return true;
    }

    private void fillData(Event event) {
        L.d(TAG, "fillData");

        // The read-only flag and guest set are replaced from the server before the fields are
        // filled; showGuests and makeReadOnly at the end use them.
        eventReadOnly = event.isReadonly();
        eventResourceId = event.getResourceId();
        // Cleared first so the guest set matches the server list exactly.
        eventGuests.clear();
        for (EventGuest guest : event.getGuests()) {
            eventGuests.add(guest.getId());
        }

        etEventName.getEditText().setText(event.getName());
        etEventAgenda.setText(event.getAgenda());
        setDate(etEventStartDate.getEditText(), event.getStart());
        setTime(etEventStartTime.getEditText(), event.getStart());

        Date endDate;
        if (event.isAllDay()) {
            // The all-day end arrives as the following midnight, so one day is taken off to show
            // the last day. For example, 6 March 00:00 is shown as 5 March, and saving adds the
            // day back.
            endDate = new Date(event.getEnd().getTime() - DateUtils.DAY_IN_MILLIS); // subtract 1 day
        } else {
            endDate = event.getEnd();
        }
        setDate(etEventEndDate.getEditText(), endDate);
        setTime(etEventEndTime.getEditText(), endDate);

        // Set after the times are filled; the all-day listener then hides or shows the time
        // fields.
        checkAllDay.setChecked(event.isAllDay());

        checkPrivate.setChecked(event.isPrivate());

        Event.ConfirmationState confirmationState = null;
        // Looks up the current user's own state among the guests; if they are not a guest it stays
        // null and the radio group is hidden.
        for (EventGuest guest : event.getGuests()) {
            if (guest.getId().equals(UserStore.getUserId(this))) {
                confirmationState = guest.getConfirmationState();
                break;
            }
        }

        layoutConfirmationState.setVisibility(confirmationState != null ? View.VISIBLE : View.GONE);
        // UNCONFIRMED leaves every radio unchecked, and on save that maps back to UNCONFIRMED
        // through -1.
        if (confirmationState != null && !confirmationState.equals(Event.ConfirmationState.UNCONFIRMED)) {
            int radioConfirmationState = -1;
            switch (confirmationState) {
                case CONFIRMED:
                    radioConfirmationState = R.id.radio_confirmation_state_confirmed;
                    break;
                case MAYBE:
                    radioConfirmationState = R.id.radio_confirmation_state_maybe;
                    break;
                case NO:
                    radioConfirmationState = R.id.radio_confirmation_state_no;
                    break;
                default:
                    L.e(TAG, "Wrong confirmation state: " + confirmationState, new Exception());
                    break;
            }
            radioGroupConfirmationState.check(radioConfirmationState);
        }

        showGuests();
        makeReadOnly();
    }

    private void showGuests() {
        // collect names
        ArrayList<String> guestsNames = new ArrayList<>(eventGuests.size());
        for (String eventGuestId : eventGuests) {
            User user = UserStore.getUser(eventGuestId);
            if (user != null) {
                guestsNames.add(user.getFullName());
            }
        }
        Collections.sort(guestsNames);

        layoutGuests.removeAllViews();
        for (String eventGuestName : guestsNames) {
            TextView userTextView = new TextView(this);
            userTextView.setText(eventGuestName);
            layoutGuests.addView(userTextView);
        }
    }

    private void makeReadOnly() {
        // Only locks, never unlocks; it also closes the keyboard and refreshes the menu so saving
        // is disabled.
        if (eventReadOnly) {
            Utils.setViewAndChildrenReadOnly(layoutEvent);
            Utils.closeKeyboard(this);
            supportInvalidateOptionsMenu();
        }
    }

    private void updateOrCreateLocalEvent(Event event) {
        CalendarSyncUtils.updateOrCreateEvent(this, event);
    }

    private void showProgress(boolean show) {
        // The form is disabled while a loader runs and enabled again once the progress bar is
        // hidden.
        Utils.setViewAndChildrenEnabled(layoutEvent, !show);
        progressLoading.setVisibility(!show ? View.GONE : View.VISIBLE);
    }


    // DATETIME FIELDS

    private final DateFormat dateFormatter = DateFormat.getDateInstance();
    /**
     * The SHORT style depends on the locale, for example "10:15" or "10:15 AM"; parsing goes
     * through the same formatter, so it accepts what setTime writes.
     */
    private final DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);

    private void setTime(EditText editText, Date time) {
        editText.setText(timeFormatter.format(time));
    }

    private Date getTime(EditText editText) {
        // Returns null for empty or unparseable text. A parsed value holds only the time of day,
        // so callers take just its hour and minute.
        String dateStr = editText.getText().toString();
        Date date = null;
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                date = timeFormatter.parse(dateStr);
            } catch (ParseException e) {
                L.e(TAG, "Cannot parse time", e);
            }
        }
        return date;
    }

    private void setDate(EditText editText, Date time) {
        editText.setText(dateFormatter.format(time));
    }

    private Date getDate(EditText editText) {
        // Returns null for empty or unparseable text; callers take only the year, month and day
        // from it.
        String dateStr = editText.getText().toString();
        Date date = null;
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                date = dateFormatter.parse(dateStr);
            } catch (ParseException e) {
                L.e(TAG, "Cannot parse date", e);
            }
        }
        return date;
    }

    private Date getDateAndTime(EditText dateEditText, EditText timeEditText, boolean includeTime, boolean addOneDay) {
        // Calendar.setTime needs a non-null Date, so the date field, and the time field when
        // includeTime is true, must hold text that parses.
        Calendar dateCal = new GregorianCalendar();
        dateCal.setTime(getDate(dateEditText));

        Calendar cal;
        // The day comes from the date field and the hour and minute from the time field, with
        // seconds at zero in the default zone. For example, "5 Mar" with "10:15" gives 5 March
        // 10:15, and without the time it gives 5 March 00:00.
        if (includeTime) {
            Calendar timeCal = new GregorianCalendar();
            timeCal.setTime(getTime(timeEditText));
            cal = new GregorianCalendar(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH), timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE));
        } else {
            cal = new GregorianCalendar(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));
        }

        if (addOneDay) {
            // Calendar.add rolls over month and year, so 31 January plus one becomes 1 February.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return cal.getTime();
    }

    // LISTENERS


    private final View.OnClickListener dateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast assumes this listener is attached only to TextInputEditText fields, as
            // onCreate does.
            final TextInputEditText etDate = (TextInputEditText) v;
            Date date = getDate(etDate);
            Calendar calendar = Calendar.getInstance();
            // An empty or unparseable field opens the picker at today's date.
            if (date != null) { // date can be null when date has invalid (parsing) format
                calendar.setTime(date);
            }
            new DatePickerDialog(CalendarEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, like Calendar's, so it is passed on
                    // unchanged.
                    GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    setDate(etDate, cal.getTime());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    private View.OnClickListener timeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TextInputEditText etTime = (TextInputEditText) v;
            Date date = getTime(etTime);
            Calendar calendar = Calendar.getInstance();
            if (date != null) { // date can be null when date has invalid (parsing) format
                calendar.setTime(date);
            }
            new TimePickerDialog(CalendarEventActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only hour and minute count, because the formatter prints the time alone; the
                    // picker opens in 24-hour mode.
                    GregorianCalendar cal = new GregorianCalendar(0, 0, 0, hourOfDay, minute);
                    setTime(etTime, cal.getTime());
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();

        }
    };

    private View.OnClickListener editGuestsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only active users are offered; a current guest who is not among them is dropped when
            // OK rebuilds the set.
            List<User> usersList = UserStore.getActiveSortedUsers();

            final String[] usersNames = new String[usersList.size()];
            final String[] usersIds = new String[usersList.size()];
            final boolean[] checkedUsers = new boolean[usersList.size()];

            for (int i = 0; i < usersList.size(); i++) {
                User user = usersList.get(i);
                usersNames[i] = user.getFullName();
                usersIds[i] = user.getId();
                // Each box starts checked if that user's id is already a guest.
                checkedUsers[i] = eventGuests.contains(user.getId());
            }

            final AlertDialog dialog = new AlertDialog.Builder(CalendarEventActivity.this)
                    .setTitle(R.string.calendar_event_guests)
                    .setMultiChoiceItems(usersNames, checkedUsers, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Only the local array changes here, so Cancel discards the edits.
                            checkedUsers[which] = isChecked;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On OK the set is rebuilt from the checked boxes, and the guest list
                            // is then redrawn.
                            eventGuests.clear();
                            for (int i = 0; i < usersIds.length; i++) {
                                if (checkedUsers[i]) {
                                    eventGuests.add(usersIds[i]);
                                }
                            }
                            showGuests();
                        }
                    }).create();
            dialog.show();
        }
    };
}
