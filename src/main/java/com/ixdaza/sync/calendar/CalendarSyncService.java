package com.ixdaza.sync.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixdaza.system.L;

/**
 * Define a Service that returns an IBinder for the synchronization sync adapter class.
 */
public class CalendarSyncService extends Service {

	private static final String TAG = "CalendarSyncService";

	/**
	 * Storage for an instance of the sync adapter.
	 */
	private static CalendarSyncAdapter sSyncAdapter = null;

	/**
	 * Object to use as a thread-safe lock.
	 */
	private static final Object sSyncAdapterLock = new Object();

	/**
	 * Instantiate the sync adapter object.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		L.i(TAG, "Service created");
		/*
		 * Create the sync adapter as a singleton.
		 */
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				// The application context keeps the static adapter from holding on to this
				// service.
				sSyncAdapter = new CalendarSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	/**
	 * Return an object that allows the system to invoke the sync adapter.
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		L.d(TAG, "onBind");
		// Android always calls onCreate before onBind, so the adapter exists by this point.
		return sSyncAdapter.getSyncAdapterBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.i(TAG, "Service destroyed");
	}
}
