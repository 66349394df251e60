/*
 * Dialog that lets the user turn automatic contacts syncing on or off, open the system contacts
 * app, and start an immediate sync. onStart asks for the contacts write permission, and a denial
 * closes the dialog. onResume loads the stored preference into the switch and layouts, then
 * registers a sync status observer that onPause removes again. The switch listener saves the
 * preference and refreshes the layouts. showSyncInProgress runs on resume and on every reported
 * sync status change, toggling the progress view and the refresh button. Both confButtonsEnabled
 * and showSyncInProgress enable refresh only when syncing is on and no sync is active.
 */
package com.ixdaza.ui.user;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixdaza.R;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;

public class ContactsSyncFragment extends DialogFragment {
    /**
     * Serves both as the log tag and as the fragment tag passed to show in createAndShow.
     */
    private static final String TAG = "ContactsSyncFragment";
    /**
     * Must match the case checked in onRequestPermissionsResult; results with any other code are
     * ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Button btnGoToContacts;
    private Button btnRefreshContacts;
    private Switch switchContactsSync;
    /**
     * Token returned by addStatusChangeListener in onResume; onPause passes it back to unregister
     * that same observer.
     */
    private Object contentProviderHandle;
    // Views for showing the user the correct layout according the switch value
    private View layoutContactsOn, layoutContactsOff, layoutSyncInProgress;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment ContactsSyncFragment.
     */
    public static ContactsSyncFragment newInstance() {
        return new ContactsSyncFragment();
    }

    public static void createAndShow(FragmentManager fragmentManager) {
        newInstance().show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts_sync, container, false);
        getDialog().setTitle(R.string.contacts_title);
        btnGoToContacts = (Button) view.findViewById(R.id.btn_go_to_contacts);
        btnRefreshContacts = (Button) view.findViewById(R.id.btn_refresh_contacts);
        switchContactsSync = (Switch) view.findViewById(R.id.switch_contacts_sync);
        layoutContactsOn = view.findViewById(R.id.layout_contacts_on);
        layoutContactsOff = view.findViewById(R.id.layout_contacts_off);
        layoutSyncInProgress = view.findViewById(R.id.layout_sync_in_progress);

        btnGoToContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendAction(getContext(), "contacts.goToContacts");
                Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                // NEW_TASK opens the contacts app in its own task rather than on this app's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        btnRefreshContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.sendAction(getContext(), "contacts.refresh");
                // Only reachable while the button is enabled, meaning automatic syncing is on and
                // no sync is active; any sync status change that follows reaches
                // syncStatusObserver, which reruns showSyncInProgress.
                ContactsSyncUtils.syncNow(getContext());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsHelper.sendScreenName(getContext(), "contacts.sync");
    }

    @Override
    public void onStart() {
        L.d(TAG, "onStart()");
        super.onStart();
        // Runs on every start, so returning to the dialog checks the permission again; the answer
        // arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        PermissionUtils.checkAndRequestPermission(Manifest.permission.WRITE_CONTACTS, this, PERMISSION_REQUEST_CODE, R.string.contacts_need_permission);
    }

    @Override
    public void onResume() {
        L.d(TAG, "onResume()");
        super.onResume();
        // Remove the listener to avoid unnecessary calls
        switchContactsSync.setOnCheckedChangeListener(null);
        // Passing true makes this call setChecked; with the listener detached, that programmatic
        // change neither writes the preference back nor sends an analytics action.
        confButtonsEnabled(true);
        switchContactsSync.setOnCheckedChangeListener(switchListener);
        // Only the ACTIVE observer type is registered, so callbacks come when syncs start or stop.
        contentProviderHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                syncStatusObserver);
        // Sets the progress view right away, because the observer only reports later changes.
        showSyncInProgress();
    }

    @Override
    public void onPause() {
        // Unregisters the observer added in onResume, so it stops calling into the fragment's
        // views while paused.
        ContentResolver.removeStatusChangeListener(contentProviderHandle);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        L.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsHelper.sendAction(getContext(), "permission.contacts.granted");

                } else {
                    AnalyticsHelper.sendAction(getContext(), "permission.contacts.denied");
                    // Permission has been denied, so we dismiss the fragment.
                    dismissAllowingStateLoss();
                }
                break;
        }
    }

    // =======================================
    // Private section
    // =======================================

    private void confButtonsEnabled(boolean confSwitch) {
        // Reads the stored preference rather than the switch; after switchListener has saved
        // isChecked, both hold the same value.
        boolean automaticSyncing = ContactsSyncUtils.getAutomaticSyncing(getContext());
        // Configure buttons according to the current preference for syncing
        layoutContactsOn.setVisibility(automaticSyncing ? View.VISIBLE : View.GONE);
        layoutContactsOff.setVisibility(automaticSyncing ? View.GONE : View.VISIBLE);
        // Refresh is only offered while automatic syncing is on and no sync runs;
        // showSyncInProgress keeps the same rule.
        btnRefreshContacts.setEnabled(automaticSyncing && !ContactsSyncUtils.isSyncActive(getContext()));
        // Configure the current state of the switch only if requested, because the
        // listener of the switch calls this method itself
        if (confSwitch) {
            // setChecked fires switchListener if one is attached; onResume detaches it first, and
            // switchListener passes false so it never reaches this line.
            switchContactsSync.setChecked(automaticSyncing);
        }
    }

    private void showSyncInProgress() {
        // Read before posting, so the runnable applies the state as it was when the change was
        // reported.
        final boolean syncActive = ContactsSyncUtils.isSyncActive(getContext());
        // Posting queues the view updates on the UI thread, so this can be called from
        // syncStatusObserver, whose callbacks need not arrive on that thread.
        layoutSyncInProgress.post(new Runnable() {
            @Override
            public void run() {
                // Example: with the switch on and a sync running, progress shows and refresh is
                // disabled; when the sync ends, the next status change hides progress and
                // re-enables refresh.
                layoutSyncInProgress.setVisibility(syncActive ? View.VISIBLE : View.GONE);
                // In onResume this runs after confButtonsEnabled, so this value decides the
                // refresh button's final state, by the same rule.
                btnRefreshContacts.setEnabled(!syncActive && switchContactsSync.isChecked());
            }
        });
    }

    /**
     * Reacts to the user's toggles only, because onResume attaches it after setting the initial
     * switch state.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AnalyticsHelper.sendAction(getContext(), "contacts.allowSync-" + isChecked);
            ContactsSyncUtils.setAutomaticSyncing(getContext(), isChecked);
            // The preference is saved first so that this call, which reads the stored value, shows
            // the layout for the new state; false keeps it from setting the switch again.
            confButtonsEnabled(false);
        }
    };

    private SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            // which is the changed observer type mask; it is only logged, and every call re-reads
            // the sync state.
            L.d(TAG, "SyncStatusObserver.onStatusChanged. which=" + which);
            showSyncInProgress();
        }
    };
}
