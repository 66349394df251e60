/*
 * Shows the RECENTS section from InboxStore as a swipe-to-refresh list, with the same layout,
 * refresh and spinner handling as the NEW and LATER tabs but no API actions. Pulling to refresh
 * asks the parent InboxFragment to reload. The store then calls storeListener, which rebinds the
 * list through setupData, but only for RECENTS changes. Row taps come back through
 * OnInteractionListener and either open another screen on the back stack or show an event in the
 * device calendar.
 */
package com.ixdaza.ui.inbox;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixdaza.R;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.stores.InboxStore;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;
import com.ixdaza.ui.group.GroupDetailFragment;

import java.util.List;

/**
 * A fragment representing the list of recent items.
 */
public class InboxTabRecentsFragment extends Fragment {
    private static final String TAG = "InboxTabRecentsFragment";

    private InboxTabRecentsRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private View mImageCenter;
    private SwipeRefreshLayout mSwipeContainer;
    private SwipeRefreshLayout mEmptySwipeContainer;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InboxTabRecentsFragment() {
    }

    /**
     * Takes no arguments, because this tab always shows the single recents list.
     */
    public static InboxTabRecentsFragment newInstance() {
        return new InboxTabRecentsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_tab, container, false);
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        mEmptySwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh_empty);
        // One listener serves both the list container and the empty-state container, so refresh
        // works whether or not there are items.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInboxData();
            }
        };
        mSwipeContainer.setOnRefreshListener(refreshListener);
        mEmptySwipeContainer.setOnRefreshListener(refreshListener);
        mSwipeContainer.setColorSchemeResources(R.color.colorAccent);
        mEmptySwipeContainer.setColorSchemeResources(R.color.colorAccent);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mImageCenter = view.findViewById(R.id.image_center);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reports row taps through mInteractionListener.
        mAdapter = new InboxTabRecentsRecyclerViewAdapter(mInteractionListener);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with removeListener in onDestroyView, so store updates only reach views that
        // exist.
        InboxStore.addListener(storeListener);
        // Fills the list at once from what the store already holds.
        setupData();
    }

    /**
     * Runs after onViewCreated. Only when it starts with the inbox, whose start reloads the
     * sections, the spinner stays up until the next RECENTS change reaches setupData.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!getParentFragment().isResumed()) {
            showProgress(true);
        }
    }

    @Override
    public void onDestroyView() {
        InboxStore.removeListener(storeListener);
        super.onDestroyView();
    }

    /**
     * Requires the parent fragment to be an InboxFragment, because the cast fails otherwise.
     */
    private void loadInboxData() {
        ((InboxFragment) getParentFragment()).loadInboxData();
    }

    /**
     * An empty list shows the empty container instead of the list. Both refresh indicators and the
     * spinner are cleared either way.
     */
    private void setupData() {
        List<RecentListItem> listItems = InboxStore.getRecentItems();
        mAdapter.setData(listItems);
        mSwipeContainer.setRefreshing(false);
        mEmptySwipeContainer.setRefreshing(false);
        showProgress(false);
        int itemCount = listItems.size();
        mSwipeContainer.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
        mEmptySwipeContainer.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mImageCenter.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The contract between this fragment and its recents adapter for row taps.
     */
    interface OnInteractionListener {
        void onItemClicked(RecentListItem item);
    }

    private OnInteractionListener mInteractionListener = new OnInteractionListener() {
        @Override
        public void onItemClicked(RecentListItem item) {
            AnalyticsHelper.sendAction(getContext(), "recent.itemClick");
            // A type without a case here is ignored without any logging.
            switch (item.getType()) {
                case CHAT:
                    // Recent chat items carry a user object, so the chat id comes from that user.
                    navigateTo(ChatHistoryFragment.newInstance(item.getUser().getId()));
                    break;
                case CONVERSATION:
                    navigateTo(ConversationHistoryFragment.newInstance(item.getConversation().getId()));
                    break;
                case GROUP:
                    navigateTo(GroupDetailFragment.newInstance(item.getGroup().getId()));
                    break;
                case EVENT:
                    CalendarSyncUtils.showEventInAndroidCalendar(getContext(), item.getEvent().getId());
                    break;
            }
        }

        // Same navigation as the section tabs: it replaces the activity container and keeps the
        // inbox on the back stack.
        void navigateTo(Fragment f) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
        }
    };

    private InboxStore.InboxStoreListener storeListener = new InboxStore.InboxStoreListener() {
        @Override
        public void onDataChanged(InboxStore.InboxSectionType inboxSectionType) {
            // RECENTS is the only section this tab reacts to, so changes to NEW or LATER are
            // skipped.
            if (InboxStore.InboxSectionType.RECENTS.equals(inboxSectionType)) {
                setupData();
            }
        }
    };
}
