package com.ixdaza.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service which invokes Authenticator when binded to it
 */
public class TzAuthenticatorService extends Service {

    /**
     * Each bind creates a fresh authenticator and hands its binder to the system.
     */
    @Override
    public IBinder onBind(Intent intent) {
        TzAuthenticator authenticator = new TzAuthenticator(this);
        return authenticator.getIBinder();
    }
}
