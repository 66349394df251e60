/*
 * Hosts the contacts sync adapter for the system sync framework. A single adapter lives in a
 * static field that is created under a lock in onCreate, and onBind hands out that adapter's
 * binder.
 */
package com.ixdaza.sync.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdaza.system.L;

public class ContactsSyncService extends Service {
	
	private static final String TAG = "ContactsSyncService";
	
	private static final Object sSyncAdapterLock = new Object();
	private static ContactsSyncAdapter sSyncAdapter = null;
	
    @Override
    public void onCreate() {
        super.onCreate();
        L.i(TAG, "Service created");
        // The lock ensures that concurrent creation builds only one shared adapter.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind in the service lifecycle, so the adapter is set by
        // then.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
