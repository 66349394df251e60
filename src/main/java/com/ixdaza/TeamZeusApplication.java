package com.ixdaza;

import android.app.Application;

import com.ixdaza.system.CrashHelper;
import com.ixdaza.system.L;

/**
 *
 * TeamZeusApplication class to do application specific things, if any.
 *
 */
public class TeamZeusApplication extends Application {

    private static final String TAG = "TeamZeusApplication";

    @Override
    public void onCreate() {
        L.d(TAG, "onCreate()");
        super.onCreate();
        
        // Runs once per process before any activity starts, so crash handling covers them.
        CrashHelper.initialize(this);
    }
}
