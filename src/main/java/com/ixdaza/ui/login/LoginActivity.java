/*
 * Logs a user in with a typed code and, on success, adds an Android account holding the returned
 * token and hands it back as the authenticator result. The button checks that the code is
 * non-empty, shows the progress view and restarts a loader. The loader callbacks build
 * LoginByCodeLoader from the edit text; it calls the device-register API and delivers an
 * ApiResult. A success becomes an intent with account name, type and token, which
 * finishLoginByCode stores and returns; a failure restores the form and shows an error dialog.
 */
package com.ixdaza.ui.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.model.response.DeviceRegisterResponse;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.fcm.PushNotificationsUtils;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.system.Utils;

import retrofit2.Call;

/**
 * Login activity.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    /**
     * Must be true in the launching intent for finishLoginByCode to create the account; it
     * defaults to false when absent.
     */
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    /**
     * Read from the launching intent and copied into the result bundle and the new Account.
     */
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";

    // loader id for login by code
    private static final int LOADER_BY_CODE_ID = 0;

    private static final String TAG = "LoginActivity";
    /**
     * Sends one device-register request each time it starts and delivers the ApiResult. It keeps
     * the code and the domain choice so onLoadFinished can rebuild the account name.
     */
    private static class LoginByCodeLoader extends Loader<ApiResult<DeviceRegisterResponse>> {
        private String code;
        private boolean useDevDomain;

        public LoginByCodeLoader(Context context, String code, boolean useDevDomain) {
            super(context);
            this.code = code;
            this.useDevDomain = useDevDomain;
        }


        @Override
        protected void onStartLoading() {
            // Each start sends a new request; onLoadFinished destroys the loader after a result,
            // so a finished login is not sent again.
            loadData();
        }

        @Override
        protected void onForceLoad() {
            cancelLoad();
            loadData();
        }

        @Override
        protected void onReset() {
            cancelLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected boolean onCancelLoad() {
            L.d(TAG, "onCancelLoad " + this);
            return false;
        }

        private void loadData() {
            Api.loadApiData(getContext(), prepareCall(),
                    new Api.LoadDataCallback<DeviceRegisterResponse>() {
                @Override
                public void onLoadDone(ApiResult<DeviceRegisterResponse> result) {
                    deliverResult(result);
                }
            });
        }

        private Call<DeviceRegisterResponse> prepareCall() {
            // The request is still sent when no push token exists yet; a null token is only
            // logged.
            String pushNotificationToken = FirebaseInstanceId.getInstance().getToken();
            if (pushNotificationToken == null) {
                L.w(TAG, "pushNotificationToken is null", new Exception());
            }

            // Sends the code, a device type of tablet or smartphone, the platform, a readable
            // model string and the push token to the login service for the chosen domain.
            return Api.getLoginService(getContext(), useDevDomain).deviceRegister(
                    code,
                    Utils.isTablet(getContext()) ? "tablet" : "smartphone",
                    "android",
                    "Android " + Build.MANUFACTURER + " " + Build.MODEL,
                    pushNotificationToken
            );
        }

    }

    // UI references.
    private Button btnLoginByCode;
    private EditText editTextCode;
    private ProgressBar progressLogin;
    private View viewLogin;

    private LoaderManager.LoaderCallbacks<ApiResult<DeviceRegisterResponse>> loaderCallbacksAuthLoginByCode
            = new LoaderManager.LoaderCallbacks<ApiResult<DeviceRegisterResponse>>() {

        @Override
        public Loader<ApiResult<DeviceRegisterResponse>> onCreateLoader(int id, Bundle args) {
            // Reads the code when the loader is created, e.g. DEV_DOMAIN_PREFIX followed by 1234
            // sends 1234 to the dev-domain service.
            String code = editTextCode.getText().toString();
            boolean useDevDomain = false;
            if (code.startsWith(TzAuthenticatorUtils.DEV_DOMAIN_PREFIX)) {
                useDevDomain = true;
                code = code.substring(TzAuthenticatorUtils.DEV_DOMAIN_PREFIX.length());
            }

            return new LoginByCodeLoader(LoginActivity.this, code, useDevDomain);
        }

        @Override
        public void onLoadFinished(Loader<ApiResult<DeviceRegisterResponse>> loader, ApiResult<DeviceRegisterResponse> data) {
            // Destroying the loader first stops the same result being delivered again, and stops
            // onCreate from reattaching to a finished login after re-creation.
            getLoaderManager().destroyLoader(loader.getId());
            if (data.isOk()) {
                boolean useDevDomain = ((LoginByCodeLoader) loader).useDevDomain;

                // The dev prefix is put back on the email, so a dev-domain account gets a
                // different name from the same email on the regular domain.
                String email = (useDevDomain ? TzAuthenticatorUtils.DEV_DOMAIN_PREFIX : "") + data.getData().getEmail();
                String authToken = data.getData().getToken();

                final Bundle dataBundle = new Bundle();
                dataBundle.putString(AccountManager.KEY_ACCOUNT_NAME, email);
                dataBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, getIntent().getStringExtra(ARG_ACCOUNT_TYPE));
                dataBundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);

                final Intent intent = new Intent();
                intent.putExtras(dataBundle);

                finishLoginByCode(intent);
            } else {
                // Restores the form before the error dialog so the user can retry.
                showProgress(false);
                ErrorHandler.handleApiError(LoginActivity.this, data.getApiError(), new Exception());
                SimpleAlertDialog.showDialog(LoginActivity.this, R.string.login_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiResult<DeviceRegisterResponse>> loader) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setStatusBarColor exists from Lollipop on and only takes effect when the window draws
        // system bar backgrounds and the status bar is not translucent.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        btnLoginByCode = (Button) findViewById(R.id.button_login_by_code);
        btnLoginByCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginByCodeClick();
            }
        });

        editTextCode = (EditText) findViewById(R.id.edit_text_code);

        progressLogin = (ProgressBar) findViewById(R.id.progress_login);
        viewLogin = findViewById(R.id.view_login);


        // loaders setup
        LoaderManager loaderManager = getLoaderManager();
        // After re-creation, e.g. rotation, a login still in flight keeps running; initLoader
        // reconnects these callbacks to it instead of sending a new request, and the progress view
        // is shown again.
        if (loaderManager.getLoader(LOADER_BY_CODE_ID) != null) {
            L.d(TAG, "loader already exists");
            getLoaderManager().initLoader(LOADER_BY_CODE_ID, null, loaderCallbacksAuthLoginByCode);
            showProgress(true);
        } else {
            L.d(TAG, "no loader");
        }


        // Runs on every create, including re-creation while a login is pending.
        UserStore.cleanUserAndTeamId(this);

        // Analytics
        AnalyticsHelper.sendScreenName(this, "login");
    }


    // Login by code

    private void onLoginByCodeClick() {
        if (checkByCode()) {
            showProgress(true);
            // restartLoader drops any previous loader, so the new one reads the current code.
            getLoaderManager().restartLoader(LOADER_BY_CODE_ID, null, loaderCallbacksAuthLoginByCode);
        }
    }


    private boolean checkByCode() {
        editTextCode.setError(null);
        boolean ok = true;
        // Only emptiness is checked; the earlier error is cleared first so a corrected field loses
        // its old message.
        if (editTextCode.getText().length() == 0) {
            editTextCode.setError(getText(R.string.error_required_field));
            ok = false;
        }

        return ok;
    }

    /**
     * Shows the progress UI.
     */
    private void showProgress(final boolean show) {
        progressLogin.setVisibility(show ? View.VISIBLE : View.GONE);
        viewLogin.setVisibility(show ? View.GONE : View.VISIBLE);
    }


    public void onDebugClick3(View view) {
    }


    private void finishLoginByCode(Intent intent) {
        L.d(TAG, "finishLoginByCode");
        AccountManager accountManager = AccountManager.get(this);
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

        // The account and token are stored only when the launcher asked to add an account;
        // otherwise an error is logged, but the result is still returned and the activity
        // finishes.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            L.d(TAG, "finishLogin > addAccountExplicitly");
            String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
            // No password or user data is stored; the token is saved under the General access
            // token type.
            accountManager.addAccountExplicitly(account, null, null);
            accountManager.setAuthToken(account, "General access", authtoken);
            Api.removeService();


            // Sync and push registration are set up only after the account exists.
            CalendarSyncUtils.syncConfigure(this);
            ContactsSyncUtils.syncConfigure(this);
            PushNotificationsUtils.sendRegistrationToServer(this);
        } else {
            L.e(TAG, "This case should not happen.", new Exception());
        }

        // Gives the account name, type and token to the AccountManager caller, and returns the
        // same intent as the activity result.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();

        // finish only schedules the end of the activity, so this call still runs.
        UserStore.refreshCurrentUserId(this);
    }

}
