/*
 * Shows the list of drafts in a RecyclerView placed inside two pull-to-refresh layouts: one for a
 * populated list and one for the empty state. A pull on either layout asks DraftStore to load
 * items. The store then notifies draftStoreListener, which pushes the new items into the adapter
 * and stops both spinners. An adapter data observer uses DraftStore's item count to choose which
 * layout is visible. The listener is registered in onViewCreated and removed in onDestroyView, so
 * it only runs while the view exists. It relies on the fields that onCreateView sets up first.
 */
package com.ixdaza.ui.draft.list;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.Draft;
import com.ixdaza.data.stores.DraftStore;
import com.ixdaza.system.Utils;

public final class DraftListFragment extends Fragment {

    private static final String TAG = "DraftListFragment";

    private DraftListRecyclerViewAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;

    /**
     * Stops both spinners because the refresh may have started from either layout, and only one of
     * them is visible at a time.
     */
    private DraftStore.Listener draftStoreListener = new DraftStore.Listener() {
        @Override
        public void onDataChanged() {
            adapter.setItems(DraftStore.getItems());
            swipeRefreshLayout.setRefreshing(false);
            emptySwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * A click on a draft only shows a toast with that draft's subject; no navigation happens here.
     */
    DraftListRecyclerViewAdapter.InteractionListener interactionListener =
            new DraftListRecyclerViewAdapter.InteractionListener() {
                @Override
                public void onItemClicked(Draft item) {
                    Utils.toast(getContext(), "TODO: go to create form " + item.getSubject());
                }
            };

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment DraftListFragment.
     */
    public static DraftListFragment newInstance() {
        return new DraftListFragment();
    }

    public DraftListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The configure steps fill swipeRefreshLayout, emptySwipeRefreshLayout and adapter.
        // draftStoreListener, the adapter observer and onViewCreated all read these fields later,
        // so they must be set before the view is returned.
        View view = inflater.inflate(R.layout.fragment_drafts_list, container, false);
        configureSwipeRefreshLayout(view);
        configureRecyclerView(view);
        configureToolbar(view);
        return view;
    }

    private void configureSwipeRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh_empty);
        // One listener is shared by both layouts, so a pull on the empty state starts the same
        // load. The spinner only stops when DraftStore reports a change through
        // draftStoreListener.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DraftStore.loadItems(getContext());
            }
        };
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        emptySwipeRefreshLayout.setOnRefreshListener(refreshListener);
        emptySwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    }

    private void configureRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new DraftListRecyclerViewAdapter(interactionListener);
        // Visibility comes from the store's count, not the adapter's. For example, 0 drafts shows
        // only the empty layout and 3 drafts shows only the list. Only onChanged is overridden, so
        // item-range notifications do not toggle the layouts.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                swipeRefreshLayout.setVisibility(
                        DraftStore.getItems().size() > 0 ? View.VISIBLE : View.GONE);
                emptySwipeRefreshLayout.setVisibility(
                        DraftStore.getItems().size()==0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.drafts_title);
        DraftStore.addListener(draftStoreListener);
        // Fills the list from whatever the store already holds, so drafts appear without waiting
        // for a pull-to-refresh load.
        adapter.setItems(DraftStore.getItems());
    }

    @Override
    public void onDestroyView() {
        // Removed before the view is torn down so the store stops touching the adapter and layouts
        // of a destroyed view.
        DraftStore.removeListener(draftStoreListener);
        super.onDestroyView();
    }

    private void configureToolbar(View view) {}

}
