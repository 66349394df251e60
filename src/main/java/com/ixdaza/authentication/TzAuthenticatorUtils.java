/*
 * Helpers around the single account of the app's account type, which is read from the string
 * resource account_type. getAccount enforces that at most one such account exists.
 * invalidateActualAuthToken removes that account, clears the stored user and team ids and sends
 * BROADCAST_INVALID_AUTH through LocalBroadcastManager so in-process receivers can react.
 */
package com.ixdaza.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdaza.R;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.L;

/**
 * Contains utils methods for {@link com.ixdaza.authentication.TzAuthenticator}
 */

public class TzAuthenticatorUtils {
    private static final String TAG = "TzAuthenticator";
    /**
     * let the world know that our auth token is invalid
     */
    public static final String BROADCAST_INVALID_AUTH = "BROADCAST_INVALID_AUTH";

    public static final String DEV_DOMAIN_PREFIX = "###";

    public static String getAccountType(Context context) {
        return context.getString(R.string.account_type);
    }

    public static AccountManager getAccountManager(Context context) {
        return AccountManager.get(context);
    }

    /**
     * @param context Context
     * @return Current user account (if available)
     */
    public static Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(getAccountType(context));

        Account account;
        // Zero accounts give null, exactly one is returned, and more than one throws
        // IllegalStateException; the second branch is reached only with two or more.
        if (accounts.length == 1) {
            account = accounts[0];
        } else if (accounts.length >= 1) {
            L.e(TAG, "Too many accounts", new Exception());
            throw new IllegalStateException("Too many accounts");
        } else {
            account = null;
        }
        return account;
    }

    /**
     * Remove account and related user session.
     * Only if account is available.
     */
    public static void invalidateActualAuthToken(Context context) {
        L.d(TAG, "invalidateActualAuthToken()");

        // The account lookup uses the application context, while the user store and the broadcast
        // use the context passed in.
        Context applicationContext = context.getApplicationContext();
        AccountManager accountManager = TzAuthenticatorUtils.getAccountManager(applicationContext);
        Account account = TzAuthenticatorUtils.getAccount(applicationContext);

        if (account != null) {
            // No callback or handler is passed, so the removal runs asynchronously and its outcome
            // is not checked before the user data is cleared.
            accountManager.removeAccount(account, null, null);
            UserStore.cleanUserAndTeamId(context);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_INVALID_AUTH));
        }
        else{
            // When no account exists, only a warning with a stack trace is logged and no broadcast
            // is sent.
            L.w(TAG, "Account is already removed", new Exception());
        }
    }
}
