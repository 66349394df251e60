/*
 * Lists the templates held in TemplateStore. Two swipe layouts share one refresh action: one wraps
 * the list, and the other stands in for it when there are no items. Only one of them is visible at
 * a time, and an adapter data observer picks which one from the store's item count. When the store
 * reports new data, the listener puts the store's items into the adapter and stops both spinners.
 * The adapter is also filled straight from the store when the view is created, so items already
 * cached show at once.
 */
package com.ixdaza.ui.template.list;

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
import com.ixdaza.data.model.TemplateItem;
import com.ixdaza.data.stores.TemplateStore;
import com.ixdaza.system.Utils;

public class TemplateListFragment extends Fragment {
    private static final String TAG = "TemplateListFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout emptySwipeRefreshLayout;

    private TemplateListRecyclerViewAdapter adapter;

    /**
     * Stops both spinners because a refresh may have begun from either layout, and the visible one
     * can change once the new items arrive.
     */
    private TemplateStore.Listener storeListener = new TemplateStore.Listener() {
        @Override
        public void onDataChanged() {
            adapter.setItems(TemplateStore.getItems());
            swipeRefreshLayout.setRefreshing(false);
            emptySwipeRefreshLayout.setRefreshing(false);
        }
    };

    TemplateListRecyclerViewAdapter.InteractionListener interactionListener = new TemplateListRecyclerViewAdapter.InteractionListener() {
        @Override
        public void onItemClicked(TemplateItem item) {
            Utils.toast(getContext(), "TODO: go to create form " + item.getSubject());
        }
    };

    public static TemplateListFragment newInstance() {
        return new TemplateListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_list, container, false);

        configureSwipeRefreshLayout(view);
        configureRecyclerView(view);
        configureToolbar(view);

        return view;
    }

    private void configureSwipeRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh_empty);

        // Both layouts trigger the same store reload, so an empty screen can be refreshed the same
        // way as a full list.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TemplateStore.loadItems(getContext());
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TemplateListRecyclerViewAdapter(interactionListener);
        // Only full data-set changes trigger this observer. The visibility is worked out from
        // TemplateStore's items, not the adapter's. For example, with 0 items the empty layout is
        // VISIBLE and the list layout is GONE; with 3 items it is the other way round.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptySwipeRefreshLayout.setVisibility(TemplateStore.getItems().size() == 0 ? View.VISIBLE : View.GONE);
                swipeRefreshLayout.setVisibility(TemplateStore.getItems().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void configureToolbar(View view) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(R.string.template_title);
        TemplateStore.addListener(storeListener);
        // Fills the adapter from whatever the store already holds, without waiting for the next
        // change notification.
        adapter.setItems(TemplateStore.getItems());
    }

    @Override
    public void onDestroyView() {
        // The listener is removed here because it uses the adapter and the layouts, which belong
        // to the destroyed view.
        TemplateStore.removeListener(storeListener);
        super.onDestroyView();
    }
}
