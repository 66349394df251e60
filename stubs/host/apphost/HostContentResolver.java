// Stand-in for the device's sync status service behind ContentResolver (the SyncManager's side of
// addStatusChangeListener, removeStatusChangeListener and isSyncActive), which Robolectric does not
// have: the sync settings dialogs register a SyncStatusObserver and ask whether a sync runs. The
// host reports a sync's start and end with setSyncActive, as the SyncManager does around
// onPerformSync; everything else stays Robolectric's ShadowContentResolver. Use it with
// @Config(shadows = HostContentResolver.class).
package apphost;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {
    private static final Set<SyncStatusObserver> observers = ConcurrentHashMap.newKeySet();
    private static final Set<String> active = ConcurrentHashMap.newKeySet();

    /**
     * The mask is ignored, so every listener hears every setSyncActive. The real sync service
     * calls only listeners whose mask includes the changed status type.
     */
    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        return active.contains(account + "/" + authority);
    }

    /** The SyncManager's report that a sync of the account and authority started or ended. */
    public static void setSyncActive(Account account, String authority, boolean isActive) {
        if (isActive) active.add(account + "/" + authority);
        else active.remove(account + "/" + authority);
        for (SyncStatusObserver observer : new ArrayList<>(observers)) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }

    @Resetter
    public static void reset() {
        ShadowContentResolver.reset();
        observers.clear();
        active.clear();
    }
}
