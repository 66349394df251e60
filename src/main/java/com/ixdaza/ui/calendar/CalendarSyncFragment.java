/*
 * A dialog that lets the user turn automatic calendar syncing on or off, start a sync, open the
 * calendar app at the current time, and create a new event. onResume sets the switch and the
 * on/off layouts from the stored setting. It then registers a sync status observer, which onPause
 * removes. The observer and onResume both call showSyncInProgress to show the progress layout and
 * block refresh while a sync is active. Changing the switch saves the setting and redraws the
 * layouts, and each start requests calendar write permission, closing the dialog if it is denied.
 */
package com.ixdaza.ui.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixdaza.R;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;

public class CalendarSyncFragment extends DialogFragment {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "CalendarSyncFragment";

    private Button btnGoToCalendar;
    private Button btnRefreshCalendar;
    private Switch switchCalendarSync;

    private FloatingActionButton fab;

    private View layoutCalendarOn;
    private View layoutCalendarOff;
    private View layoutSyncInProgress;

    /**
     * Handle returned by addStatusChangeListener in onResume; onPause hands it back to remove that
     * observer, pairing each registration with one removal.
     */
    private Object contentProviderHandle;

    /**
     * Logs the choice, for example as "calendar.allowSync-true", stores it, then redraws with
     * confSwitch false because the switch already shows the value the user just picked.
     */
    private CompoundButton.OnCheckedChangeListener switchCalendarSyncListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            AnalyticsHelper.sendAction(getContext(), "calendar.allowSync-" + value);
            CalendarSyncUtils.setAutomaticSyncing(getContext(), value);
            confButtonsEnabled(false);
        }
    };

    public static CalendarSyncFragment newInstance() {
        return new CalendarSyncFragment();
    }

    public static void createAndShow(FragmentManager fragmentManager) {
        CalendarSyncFragment.newInstance().show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_sync, container, false);

        getDialog().setTitle(R.string.calendar_title);

        btnGoToCalendar = (Button) view.findViewById(R.id.btn_go_to_calendar);
        btnRefreshCalendar = (Button) view.findViewById(R.id.btn_refresh_calendar);
        switchCalendarSync = (Switch) view.findViewById(R.id.switch_calendar_sync);

        layoutCalendarOn = view.findViewById(R.id.layout_calendar_on);
        layoutCalendarOff = view.findViewById(R.id.layout_calendar_off);
        layoutSyncInProgress = view.findViewById(R.id.layout_sync_in_progress);

        btnGoToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendAction(getContext(), "calendar.goToCalendar");

                long startMillis = System.currentTimeMillis();
                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                builder.appendPath("time");
                ContentUris.appendId(builder, startMillis);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(builder.build());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        btnRefreshCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendAction(getContext(), "calendar.refresh");
                CalendarSyncUtils.syncNow(getContext());
            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The add button is only visible while automatic syncing is on; confButtonsEnabled hides
        // it otherwise.
        fab.setImageResource(R.drawable.ic_add_white_24dp);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.sendAction(getContext(), "calendar.createNewEvent");
                // The new event is created through CalendarEventActivity, not through an intent to
                // the calendar app.
                CalendarEventActivity.startActivityForNewEvent(getContext());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsHelper.sendScreenName(getContext(), "calendar.sync");
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionUtils.checkAndRequestPermission(Manifest.permission.WRITE_CALENDAR, this,
                PERMISSION_REQUEST_CODE, R.string.calendar_need_permission);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is detached while confButtonsEnabled(true) sets the switch from the stored
        // setting, so that programmatic change is not logged or saved as a user action; it is
        // attached again right after.
        switchCalendarSync.setOnCheckedChangeListener(null);
        confButtonsEnabled(true);
        switchCalendarSync.setOnCheckedChangeListener(switchCalendarSyncListener);
        // Watches only whether a sync is active; the handle is kept so onPause can unregister it.
        contentProviderHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver);
        // Called directly once because the observer reports only later changes, so without this an
        // already running sync would not show until its state changed.
        showSyncInProgress();
    }

    @Override
    public void onPause() {
        // Removing the observer before super.onPause stops status callbacks from updating the
        // views while the fragment is paused.
        ContentResolver.removeStatusChangeListener(contentProviderHandle);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        L.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsHelper.sendAction(getContext(), "permission.calendar.granted");
                } else {
                    AnalyticsHelper.sendAction(getContext(), "permission.calendar.denied");
                    // A denied or cancelled request closes the dialog; dismissAllowingStateLoss
                    // also works if the result arrives after the state was saved.
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Shows the "on" or the "off" layout. The refresh and add buttons are active only while
     * automatic syncing is on, refresh also not while a sync runs. With confSwitch false the
     * switch is left as the user set it.
     */
    private void confButtonsEnabled(boolean confSwitch) {
        boolean enable = CalendarSyncUtils.getAutomaticSyncing(getContext());
        layoutCalendarOn.setVisibility(enable ? View.VISIBLE : View.GONE);
        layoutCalendarOff.setVisibility(enable ? View.GONE : View.VISIBLE);
        // Refresh needs both syncing on and no active sync: with syncing on and a sync running,
        // the button stays disabled.
        btnRefreshCalendar.setEnabled(enable && !CalendarSyncUtils.isSyncActive(getContext()));
        fab.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (confSwitch)
            switchCalendarSync.setChecked(enable);
    }


    /**
     * Status callbacks are not tied to the main thread, so this only logs the change type and
     * delegates to showSyncInProgress, which posts the view changes.
     */
    private SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            L.d(TAG, "SyncStatusObserver.onStatusChanged. which=" + which);
            showSyncInProgress();
        }
    };

    private void showSyncInProgress() {
        // The active state is read on the calling thread and captured as final so the posted
        // Runnable uses that value.
        final boolean showIt = CalendarSyncUtils.isSyncActive(getContext());
        // Posting through the progress view runs the visibility and button changes on the UI
        // thread, whichever thread called this method.
        layoutSyncInProgress.post(new Runnable() {
            @Override
            public void run() {
                layoutSyncInProgress.setVisibility(showIt ? View.VISIBLE : View.GONE);
                // Refresh is blocked while a sync runs, and while automatic syncing is off, as
                // confButtonsEnabled also sets it.
                btnRefreshCalendar.setEnabled(!showIt && switchCalendarSync.isChecked());
            }
        });
    }

}
