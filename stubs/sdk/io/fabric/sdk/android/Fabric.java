// Stand-in for Fabric (io.fabric.sdk.android:fabric): remembers that it was set up with its kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    private static final String TAG = "Fabric";
    private static Fabric instance;

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        // Replaced on each call; real Fabric keeps the first.
        instance = new Fabric();
        Log.i(TAG, "initialized with " + Arrays.toString(kits));
        return instance;
    }
}
