package com.ixdaza.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixdaza.system.L;

public class TzFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "TzFirebaseInstanceIdService";

    /**
     * Called when the InstanceID token is updated; sends the new token to the server.
     */
    @Override
    public void onTokenRefresh() {
        L.d(TAG, "onTokenRefresh()");

        // Registration is skipped while no account exists, so a token refreshed then is not sent.
        PushNotificationsUtils.sendRegistrationToServer(this);
    }

}
