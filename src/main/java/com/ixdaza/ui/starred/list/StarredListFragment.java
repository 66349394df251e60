/*
 * Shows the user's starred items in a pull-to-refresh list. A support-library loader supplies the
 * list; when it delivers, the adapter gets the new data and the refresh spinner stops. A swipe
 * only calls StarredStore.loadItems, so the spinner keeps turning until the loader delivers again.
 * Changes in UserStore and in MessageStarManager's pending stars redraw the rows without
 * reloading. Those two listeners are registered when the view is created and removed when it is
 * destroyed, so they never touch an adapter whose view is gone.
 */
package com.ixdaza.ui.starred.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.helpers.MessageStarManager;
import com.ixdaza.data.loader.StarredListLoader;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.stores.StarredStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.L;
import com.ixdaza.system.Utils;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.common.adapter.TzListRecyclerViewAdapter;
import com.ixdaza.ui.common.listener.OnTzListFragmentInteractionListener;

import java.util.List;

public class StarredListFragment extends Fragment {
    private static final String TAG = "StarredListFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TzListRecyclerViewAdapter adapter;

    /**
     * Passed to the adapter, which calls it on row gestures. Only the item click and the thumbnail
     * click do anything here; the other callbacks have empty bodies.
     */
    private OnTzListFragmentInteractionListener interactionListener = new OnTzListFragmentInteractionListener() {
        @Override
        public void onListFragmentInteraction(TzListItem item) {
            switch (item.getType()) {
                case CHAT:
                    // Opens the chat history for the creator of the item's message. It replaces
                    // whatever is in R.id.container and is added to the back stack, so Back returns.
                    Fragment fragment = ChatHistoryFragment.newInstance(item.getMessage().getCreatedById());
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                    break;
                case CONVERSATION:
                    Utils.toast(getContext(), "TODO: show conversation history");
            }
        }

        @Override
        public void onUserThumbnailClicked(String userId) {
            // The child fragment manager is passed so anything ContactsSyncUtils shows is tied to
            // this fragment's lifecycle.
            ContactsSyncUtils.showUserInAndroidContacts(getContext(), getChildFragmentManager(), userId);
        }

        @Override
        public void onMarkAsRead(TzListItem.Type type, String id, int timestamp) {

        }

        @Override
        public void onLater(String[] conversationIds, String[] userIds) {

        }

        @Override
        public void onRemoveFromLater(String[] conversationIds, String[] userIds) {

        }

        @Override
        public void onEventConfirm(String eventId, Event.ConfirmationState confirmationState) {

        }
    };

    /**
     * Redraws every row with the current user data but leaves the loaded list as it is.
     */
    private UserStore.UserDataListener userDataListener = new UserStore.UserDataListener() {
        @Override
        public void onDataChanged() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Redraws rows when pending star changes arrive, so a row's starred state can update before
     * the list is reloaded.
     */
    private MessageStarManager.MessageStarListener messageStarListener = new MessageStarManager.MessageStarListener() {
        @Override
        public void onPendingStarringChanged() {
            adapter.notifyDataSetChanged();
        }
    };

    private LoaderManager.LoaderCallbacks<List<TzListItem>> loaderCallbacksStarredList = new LoaderManager.LoaderCallbacks<List<TzListItem>>() {
        @Override
        public Loader<List<TzListItem>> onCreateLoader(int id, Bundle args) {
            L.d(TAG, "onCreateLoader");
            return new StarredListLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<List<TzListItem>> loader, List<TzListItem> data) {
            L.d(TAG, "onLoadFinished " + data);
            adapter.setData(data);
            // Clears the spinner that a swipe started. It is also cleared on a first load where no
            // swipe took place.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onLoaderReset(Loader<List<TzListItem>> loader) {
            L.d(TAG, "onLoadReset");
        }
    };

    public static StarredListFragment newInstance() {
        return new StarredListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses any loader already registered under this id, for example after a
        // configuration change, and hands its last result to these callbacks instead of loading
        // again.
        getLoaderManager().initLoader(R.id.loader_starred_list, null, loaderCallbacksStarredList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_starred_list, container, false);

        configureSwipeRefreshLayout(view);
        configureRecyclerView(view);

        return view;
    }

    private void configureSwipeRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by this swipe stays on until onLoadFinished runs.
                StarredStore.loadItems(getContext());
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    }

    private void configureRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        Context context = view.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TzListRecyclerViewAdapter(interactionListener, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.starred_title);

        UserStore.addListener(userDataListener);
        MessageStarManager.addListener(messageStarListener);
    }

    /**
     * Listeners are removed before super.onDestroyView, so no store callback reaches the adapter
     * after the view is torn down.
     */
    @Override
    public void onDestroyView() {
        UserStore.removeListener(userDataListener);
        MessageStarManager.removeListener(messageStarListener);

        super.onDestroyView();
    }
}
