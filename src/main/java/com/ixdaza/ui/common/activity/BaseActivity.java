/*
 * Serves as a common parent activity that ties three jobs to the activity lifecycle. From onCreate
 * to onDestroy it listens for a local "invalid auth" broadcast. On every resume it checks Google
 * Play Services. While a user account exists and the activity is between onResume and onPause, it
 * repeatedly sends a server call that updates the user's last activity. The periodic runnable
 * reposts itself on the handler every 60 seconds; onResume starts that chain and onPause removes
 * it. The PushNotificationsUtils foreground flag follows the same resume and pause pair.
 */
package com.ixdaza.ui.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.authentication.TzAuthenticatorUtils;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.fcm.PushNotificationsUtils;
import com.ixdaza.system.L;
import com.ixdaza.system.SimpleAlertDialog;

import retrofit2.Call;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Handle periodic runnable
    private Handler periodicHandler = new Handler();
    /**
     * Each run builds a fresh Retrofit call, fires it, and then schedules the next run, so one
     * post from onResume turns into a call every minute until onPause removes the pending post.
     */
    private Runnable periodicRunnable = new Runnable() {
        @Override
        public void run() {
            L.d(TAG, "Periodic runnable");
            Call<BaseResponse> call = Api.getService(getApplicationContext()).userUpdateLastActivity();
            // The response is not used; only the act of sending the request matters, so a failed
            // request is not retried before the next scheduled run.
            Api.loadApiData(getApplicationContext(), call, new Api.LoadDataCallback<BaseResponse>() {
                @Override
                public void onLoadDone(ApiResult<BaseResponse> result) {
                    // Result is ignored
                }
            });
            // The runnable reposts itself, so a single removeCallbacks in onPause is enough to
            // stop the whole chain.
            periodicHandler.postDelayed(this,
                    60000L);
        }
    };

    // Handle invalid auth
    private BroadcastReceiver invalidAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alert's runnable finishes this activity, so an auth failure reported anywhere in
            // the app closes each listening activity through its own dialog.
            SimpleAlertDialog.showDialog(
                    BaseActivity.this,
                    R.string.global_error_invalid_auth,
                    new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity.this.finish();
                        }
                    }
            );
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered only in onDestroy, so it still receives
        // the broadcast while the activity is paused. The action string must match the one the
        // sender broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                invalidAuthReceiver,
                new IntentFilter("BROADCAST_INVALID_AUTH")
        );
    }

    @Override
    protected void onResume() {
        L.d(TAG, "onResume");
        super.onResume();

        // Check Play Services
        checkPlayServices();

        // Without an account, neither the periodic call nor the foreground flag is set here,
        // though onPause still clears both unconditionally.
        if (isLoggedIn()) {
            // Schedule periodic server calls
            periodicHandler.post(periodicRunnable);
            // Update app foreground status for PushNotificationsUtils
            PushNotificationsUtils.setIsAppForeground(true);
        }
    }

    @Override
    protected void onPause() {
        // Pending periodic posts are dropped before the activity leaves the foreground, so no
        // last-activity call is made while paused.
        L.d(TAG, "onPause");
        // Stop all pending periodic server calls
        periodicHandler.removeCallbacks(periodicRunnable);
        // Update app foreground status for PushNotificationsUtils
        PushNotificationsUtils.setIsAppForeground(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, so the local broadcast manager holds no reference
        // to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invalidAuthReceiver);
        super.onDestroy();
    }

    protected boolean isLoggedIn() {
        L.d(TAG, "isLoggedIn()");
        // Being logged in means only that an account object exists for this context; its token is
        // not checked here.
        return TzAuthenticatorUtils.getAccount(this) != null;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services error dialog with the request code. Any other error shows an unsupported-device
     * alert whose runnable finishes the activity. Both error paths return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                L.e(TAG, "Google Play Services Error recoverable. Code: " + resultCode, new Exception());
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                L.e(TAG, "Google Play Services Error not recoverable. Code: " + resultCode, new Exception());
                String deviceNotSupportedError = "This device is not supported.";
                L.i(TAG, deviceNotSupportedError);
                SimpleAlertDialog.showDialog(this, deviceNotSupportedError, new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.finish();
                    }
                });
            }
            return false;
        }
        return true;
    }
}
