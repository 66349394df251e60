/*
 * Thin wrappers over ContentResolver sync settings for the account returned by
 * TzAuthenticatorUtils.getAccount, with callers passing the content authority to act on. When
 * there is no account, every method does nothing or returns false.
 */
package com.ixdaza.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.system.L;

/**
 * Sync settings and state.
 */
public class SyncUtils {
    private static final String TAG = "SyncUtils";

    public static void syncConfigure(Context context, String authority) {
        Account account = TzAuthenticatorUtils.getAccount(context);
        if (account != null) {
            // The value 1 marks the account and authority pair as syncable.
            ContentResolver.setIsSyncable(account, authority, 1);
            Bundle bundle = new Bundle();
            // Removes the periodic sync registered with empty extras, so syncs run only when
            // requested or triggered automatically. The log then shows any periodic syncs that
            // remain.
            ContentResolver.removePeriodicSync(account, authority, bundle);
            L.d(TAG, "SYNCs: " + ContentResolver.getPeriodicSyncs(account, authority));
        }
    }

    public static void syncNow(Context context, String authority) {
        Account account = TzAuthenticatorUtils.getAccount(context);
        if (account != null) {
            Bundle bundle = new Bundle();
            // The expedited flag asks the sync manager to start this sync ahead of syncs already
            // queued.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, authority, bundle);
        }
    }

    public static void setAutomaticSyncing(Context context, String authority, boolean value) {
        Account account = TzAuthenticatorUtils.getAccount(context);
        if (account != null) {
            ContentResolver.setSyncAutomatically(account, authority, value);
        }
    }

    public static boolean getAutomaticSyncing(Context context, String authority) {
        Account account = TzAuthenticatorUtils.getAccount(context);
        // Short-circuits to false when there is no account, without asking ContentResolver.
        return account != null && ContentResolver.getSyncAutomatically(account, authority);
    }

    public static boolean isSyncActive(Context context, String authority) {
        Account account = TzAuthenticatorUtils.getAccount(context);
        return account != null && ContentResolver.isSyncActive(account, authority);
    }
}
