/*
 * Lets Android's AccountManager add accounts of the app's type and hand out their tokens.
 * addAccount and getAuthToken answer either with a result Bundle or with an Intent for
 * LoginActivity, built by prepareLoginIntent, which the framework launches so the user can sign
 * in. The AccountAuthenticatorResponse travels inside that Intent so the activity can report back.
 * Tokens are never fetched over the network here: getAuthToken only returns what AccountManager
 * has cached. The remaining operations are refused or answered negatively.
 */
package com.ixdaza.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixdaza.ui.login.LoginActivity;

/**
 * Authenticator of the app's account type. Adding an account goes through {@link LoginActivity};
 * only one account of the type may exist (see {@link TzAuthenticatorUtils#getAccount}).
 */
public class TzAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public TzAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // A second add is refused with an error Bundle instead of an intent, so the login screen
        // never opens while an account already exists.
        if (TzAuthenticatorUtils.getAccount(context) != null) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Only one account is allowed");
            return result;
        }
        result.putParcelable(AccountManager.KEY_INTENT, prepareLoginIntent(response, accountType));
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        Bundle result = new Bundle();
        // peekAuthToken reads only the cached token; null means none is stored for this type, for
        // example after it was invalidated.
        String authToken = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (authToken != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // With no cached token the user has to sign in again, and the intent also carries the
            // existing account's name.
            Intent intent = prepareLoginIntent(response, account.type);
            intent.putExtra(LoginActivity.ARG_ACCOUNT_NAME, account.name);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    private Intent prepareLoginIntent(AccountAuthenticatorResponse response, String accountType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.ARG_ACCOUNT_TYPE, accountType);
        intent.putExtra(LoginActivity.ARG_IS_ADDING_NEW_ACCOUNT, true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string itself serves as its user-visible label.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        // Every feature query is answered false, so callers that filter accounts by required
        // features get none of this type.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
