/*
 * Loads a message history as a HistoryBundle by pairing each message with its author from
 * UserStore and appending locally unsent messages after the stored ones. Subclasses supply the
 * message source, pagination, listener registration and the network load. This class keeps the
 * last stored snapshot in remoteData and delivers a fresh merge whenever the history store, the
 * unsent-message store or the user data change. Starting registers the listeners and forces a
 * load, stopping or cancelling unregisters them, and reset also drops the snapshot.
 */
package com.ixdaza.data.loader;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;

import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.HistoryStoreListener;
import com.ixdaza.data.stores.UnsentMessageStoreListener;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.L;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHistoryLoader extends Loader<BaseHistoryLoader.HistoryBundle> {

    private static final String TAG = BaseHistoryLoader.class.getName();

    protected int paginationTake;

    /**
     * Built from getMessages and getLastPagination; it is null until the first history or user
     * change and after reset, and unsent messages enter it only through onMessageSent.
     */
    private HistoryBundle remoteData;

    protected UnsentMessageStoreListener unsentMessageStoreListener = new UnsentMessageStoreListener() {
        @Override
        public void onDataChanged() {
            L.d(TAG, "onMessageChanged (UnsentMessageStoreListener)");
            // Before the first history or user change there is nothing to merge with yet; the
            // unsent messages come with the first stored ones.
            if (remoteData != null) {
                deliverResult(mergeRemoteAndLocalData());
            }
        }

        @Override
        public void onMessageSent(Message message) {
            L.d(TAG, "onMessageSent");

            // The sent message is appended to the cached bundle at once, so it stays visible until
            // the reload one second later. Before the first history or user change, the reload
            // alone shows it.
            HistoryItem tmpHistoryItem = newInstanceByMessage(message);

            if (remoteData != null) {
                if (tmpHistoryItem != null) {
                    remoteData.add(tmpHistoryItem);
                }

                //merge local data
                deliverResult(mergeRemoteAndLocalData());
            }

            //start background loading after a while
            Handler handler = new Handler();
            // new Handler() binds to the Looper of the thread that delivers onMessageSent, and the
            // forced reload runs there after 1000 ms.
            handler.postDelayed(new Runnable() {
                public void run() {
                    forceLoad();
                }
            }, 1000);
        }
    };

    protected HistoryStoreListener historyStoreListener = new HistoryStoreListener() {
        @Override
        public void onDataChanged() {
            L.d(TAG, "onDataChanged (HistoryStoreListener)");

            // remoteData is rebuilt before the merge, so mergeRemoteAndLocalData always has a
            // snapshot here.
            remoteData = buildHistoryBundle();

            //merge local data
            deliverResult(mergeRemoteAndLocalData());
        }

        @Override
        public void onLoadingFailed() {
        }
    };

    private UserStore.UserDataListener userDataListener = new UserStore.UserDataListener() {
        @Override
        public void onDataChanged() {
            L.d(TAG, "onDataChanged (UserStore.UserDataListener)");

            remoteData = buildHistoryBundle();
            //merge local data
            deliverResult(mergeRemoteAndLocalData());
        }
    };

    public BaseHistoryLoader(Context context) {
        super(context);

        L.d(TAG, "BaseHistoryLoader (constructor)");
    }

    @Override
    protected void onStartLoading() {
        L.d(TAG, "onStartLoading " + this);
        registerListeners();
        UserStore.addListener(userDataListener);
        // onForceLoad hands the fetch to the subclass's loadData; in this class, results are
        // delivered only from the listeners.
        forceLoad();
    }

    @Override
    protected void onReset() {
        L.d(TAG, "onReset " + this);
        removeListeners();
        UserStore.removeListener(userDataListener);
        // With the snapshot cleared, unsent-message changes are ignored until the next history or
        // user change.
        remoteData = null;
    }

    @Override
    protected void onForceLoad() {
        L.d(TAG, "onForceLoad " + this);
        loadData();
    }

    @Override
    protected void onStopLoading() {
        L.d(TAG, "onStopLoading " + this);
        cancelLoad();
    }

    @Override
    protected boolean onCancelLoad() {
        L.d(TAG, "onCancelLoad " + this);
        // onStopLoading reaches this through cancelLoad, so stopping also unregisters every
        // listener this loader added.
        removeListeners();
        UserStore.removeListener(userDataListener);
        return false;
    }

    /**
     * Requires remoteData to be non-null. The bundle constructor copies the stored items, so
     * appending unsent messages leaves remoteData unchanged; for example, 3 stored items plus 2
     * unsent messages, one by an unknown user, give a bundle of 4 while remoteData keeps 3.
     */
    private HistoryBundle mergeRemoteAndLocalData() {
        L.d(TAG, "mergeRemoteAndLocalData " + this);

        List<HistoryItem> remoteItems = remoteData.getItems();
        HistoryBundle bundle = new HistoryBundle(remoteData.getPagination(), remoteItems);

        // Message locally saved and in progress
        List<Message> unsentMessages = getUnsentMessages();

        for (Message message : unsentMessages) {
            HistoryItem historyItem = newInstanceByMessage(message);
            if (historyItem != null) {
                bundle.add(historyItem);
            }
        }

        return bundle;
    }

    @Nullable
    private HistoryBundle buildHistoryBundle() {
        L.d(TAG, "buildHistoryBundle " + this);

        List<Message> messages = getMessages();

        List<HistoryItem> items = new ArrayList<>();
        HistoryItem historyItem;

        for (Message message : messages) {
            historyItem = newInstanceByMessage(message);

            if (historyItem != null) {
                items.add(historyItem);
            }
        }

        return new HistoryBundle(getLastPagination(), items);
    }

    @Nullable
    private HistoryItem newInstanceByMessage(Message message) {
        HistoryItem historyItem;
        // The author is looked up by the message's creator id; a null result keeps the message out
        // of every bundle.
        User user = UserStore.getUser(message.getCreatedById());

        if (user != null) {
            L.d(TAG, "History item added");
            historyItem = new HistoryItem(user, message);
        } else {
            L.d(TAG, "No user found");
            historyItem = null;
        }
        return historyItem;
    }

    protected abstract void registerListeners();

    protected abstract void removeListeners();

    protected abstract List<Message> getUnsentMessages();

    protected abstract List<Message> getMessages();

    protected abstract Pagination getLastPagination();

    protected abstract void loadData();

    /**
     * compareTo orders items by insertion time, ascending, but nothing in this class sorts, so
     * items keep store order followed by unsent ones.
     */
    public class HistoryItem implements Comparable<HistoryItem> {

        private User user;
        private Message message;

        public HistoryItem(User user, Message message) {
            this.user = user;
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }

        public User getUser() {
            return user;
        }

        @Override
        public int compareTo(HistoryItem another) {
            return this.getMessage().getInserted().compareTo(another.getMessage().getInserted());
        }
    }

    public class HistoryBundle {

        private Pagination pagination;
        private List<HistoryItem> items;

        /**
         * The list is copied, so later add calls on the bundle do not touch the caller's list;
         * getItems returns the bundle's own mutable list.
         */
        public HistoryBundle(Pagination pagination, List<HistoryItem> items) {
            this.pagination = pagination;
            this.items = new ArrayList<>(items);
        }

        public Pagination getPagination() {
            return pagination;
        }

        public List<HistoryItem> getItems() {
            return items;
        }

        public void add(HistoryItem item) {
            items.add(item);
        }
    }
}
