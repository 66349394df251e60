/*
 * Mirrors the server's calendar events into a local calendar for the syncing account.
 * onPerformSync checks calendar write permission before calling syncCalendar. syncCalendar reloads
 * the user and resource stores, fetches the event list, then finds or creates the local calendar,
 * updates or creates each returned event and deletes local events the server no longer returns. A
 * static timestamp skips any sync that starts within two seconds of the last one that completed.
 */
package com.ixdaza.sync.calendar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CalendarContract;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.response.CalendarEventListResponse;
import com.ixdaza.data.stores.ResourceStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;

import java.util.Map;

import retrofit2.Call;

class CalendarSyncAdapter extends AbstractThreadedSyncAdapter {
	public static final String TAG = "CalendarSyncAdapter";

	private final AccountManager mAccountManager;

	/**
	 * Shared by every instance in the process and set only after a sync that found a calendar. It
	 * starts at 0, so the first sync is never throttled.
	 */
	private static long hackLastSyncTime = 0;

	/**
	 * Constructor. Obtains the account manager and checks the calendar permission.
	 * 
	 * @param context
	 * @param autoInitialize
	 */
	public CalendarSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		L.d(TAG, "CalendarSyncAdapter constructor");
		mAccountManager = AccountManager.get(context);

		// Check permission to write to Calendar and notify if it is missing
		if (!PermissionUtils.checkAndNotifyMissingPermission(getContext(), Manifest.permission.WRITE_CALENDAR)) {
			L.w(TAG, "No permission to sync calendar.", new Exception());
		}
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
			SyncResult syncResult) {
		L.d(TAG, "onPerformSync extras: " + extras.toString() + ", syncResult: " + syncResult.toString());

		// Check permission to write to Calendar and notify if it is missing
		if (PermissionUtils.checkAndNotifyMissingPermission(getContext(), Manifest.permission.WRITE_CALENDAR)) {
			syncCalendar(account, provider);
		} else {
			L.w(TAG, "Calendar not synced, no permission.", new Exception());
		}
	}

	private void debugListEvents(Account account, ContentProviderClient provider) {
		{
			Cursor cursor = null;
			Uri eventQueryUri = CalendarSyncUtils.buildUri(account, CalendarContract.Events.CONTENT_URI);
			try {
				// Querying event table
				cursor = provider.query(eventQueryUri, null, null, null, null);
			} catch (RemoteException e) {
				L.e(TAG, "err", e);
			}

			{
				int columnCount = cursor.getColumnCount();
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					while (!cursor.isLast()) {
						StringBuilder resultStr = new StringBuilder();
						for (int i = 0; i < columnCount; i++) {
							String colName = cursor.getColumnName(i);
							String value = "XXX";
							// Blob columns and any unmatched column type keep the placeholder
							// value.
							switch (cursor.getType(i)) {
								case Cursor.FIELD_TYPE_STRING: {
									value = cursor.getString(i);
									break;
								}
								case Cursor.FIELD_TYPE_NULL: {
									value = null;
									break;
								}
								case Cursor.FIELD_TYPE_FLOAT: {
									value = String.valueOf(cursor.getDouble(i));
									break;
								}
								case Cursor.FIELD_TYPE_INTEGER: {
									value = String.valueOf(cursor.getLong(i));
									break;
								}
								case Cursor.FIELD_TYPE_BLOB: {
									break;
								}
							}
							resultStr.append(colName).append("=").append(value).append(", ");
						}
						L.d(TAG, "Columns: " + resultStr.toString());
						cursor.moveToNext();
					}
				} else {
					L.d(TAG, "EMPTY EVENTS...");
				}
			}
		}
	}

	/**
	 * Loads events from the API and syncs them into the local calendar.
	 * 
	 * @param account	Account object of the current sync.
	 * @param provider
	 */
	private void syncCalendar(final Account account, final ContentProviderClient provider) {
		final long MINIMAL_DELAY = 2000;
		// With a last sync at 10,000 ms, a request at 11,500 ms (1,500 < 2,000) is skipped, and
		// one at 12,000 ms runs.
		if (System.currentTimeMillis() - hackLastSyncTime < MINIMAL_DELAY) {
			L.d(TAG, "sync too soon");
			return;
		}

		UserStore.loadData(getContext(), true);
		ResourceStore.loadData(getContext(), true);
		Call<CalendarEventListResponse> call = Api.getService(getContext()).calendarEventList();
		Api.loadApiData(getContext(), call, new Api.LoadDataCallback<CalendarEventListResponse>() {
			@Override
			public void onLoadDone(ApiResult<CalendarEventListResponse> apiResult) {
				if (apiResult.isOk()) {
					CalendarEventListResponse response = apiResult.getData();
					L.d(TAG, "Response: " + response);

					// A negative id means no calendar could be found or created. The sync then
					// stops without setting the timestamp, so the next request is not throttled.
					long calID = CalendarSyncUtils.findOrCreateCalendar(getContext(), account, provider);
					L.d(TAG, "Calendar ID: " + calID);
					if (calID >= 0) {
						// The map holds local events keyed by prepared event id. Matched entries
						// are removed below, so only local events absent from the server response
						// remain.
						Map<String, CalendarSyncUtils.InternalEventInfo> syncedEvents = CalendarSyncUtils.listAllEvents(account, provider, calID);

						// Update existing events and add new ones
						for (Event event : response.getEvents()) {
							// The server id is converted with prepareEventUri so it matches the
							// keys of syncedEvents.
							String eventID = CalendarSyncUtils.prepareEventUri(event.getId());
							CalendarSyncUtils.InternalEventInfo eventInfo = syncedEvents.get(eventID);
							// eventInfo is null for an event that has no local copy yet.
							CalendarSyncUtils.updateOrCreateEvent(getContext(), account, provider, calID, event, eventID, eventInfo);
							syncedEvents.remove(eventID);
						}

						// Delete the remaining local events, which are no longer returned by the server
						CalendarSyncUtils.deleteEvents(account, provider, calID, syncedEvents);

						// The throttle timestamp is set only here, after the update and delete
						// steps.
						hackLastSyncTime = System.currentTimeMillis();
					}
				} else {
					// A failed fetch is handled and leaves the timestamp unchanged, so a retry is
					// not throttled.
					ErrorHandler.handleApiError(getContext(), apiResult.getApiError(), true, new Exception());
				}
			}
		}, true);
		// Logged once loadApiData returns, which marks the end of the sync only if the callback
		// has already run.
		L.d(TAG, "DONE");
	}
}
