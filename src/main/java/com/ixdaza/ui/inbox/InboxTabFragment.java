/*
 * Shows one inbox section, NEW or LATER, passed in through newInstance, as a swipe-to-refresh list
 * backed by InboxStore. Data flows one way: a row action starts an API loader, a successful result
 * asks the parent InboxFragment to reload, and the store then notifies storeListener. That
 * listener reruns setupData, which rebinds the list and clears every spinner. Store listeners are
 * registered in onViewCreated and removed in onDestroyView, so they only run while the views
 * exist. Each kind of request has its own loader id, and a finished loader is destroyed so it is
 * not reconnected later.
 */
package com.ixdaza.ui.inbox;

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
import android.widget.ProgressBar;

import com.ixdaza.R;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.CalendarEventConfirmApiLoader;
import com.ixdaza.data.loader.LaterAddOrRemoveApiLoader;
import com.ixdaza.data.loader.MarkAsReadApiLoader;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.CalendarEventInfoCreateUpdateResponse;
import com.ixdaza.data.stores.InboxStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.calendar.CalendarSyncUtils;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.ui.chat.history.ChatHistoryFragment;
import com.ixdaza.ui.common.adapter.TzListRecyclerViewAdapter;
import com.ixdaza.ui.common.listener.OnTzListFragmentInteractionListener;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;

import java.util.List;

/**
 * A fragment representing a list of inbox items of one section.
 */
public class InboxTabFragment extends Fragment {
    private static final String TAG = "InboxTabFragment";
    private static final String ARG_INBOX_SECTION_TYPE = "ARG_INBOX_SECTION_TYPE";
    /**
     * Each request kind has its own id, so a later toggle, a mark-as-read and an event
     * confirmation can run at the same time without replacing one another.
     */
    private static final int LOADER_LATER = 0;
    private static final int LOADER_MARK_AS_READ = 1;
    private static final int LOADER_EVENT_CONFIRM = 2;

    /**
     * These are keys for the Bundle that each restartLoader call hands to the matching
     * onCreateLoader. The ARG_LOADER_MAR_* keys are filled by onMarkAsRead.
     */
    private static final String ARG_LOADER_LATER_ADD = "ARG_LOADER_LATER_ADD";
    private static final String ARG_LOADER_CONVERSATIONS = "ARG_LOADER_CONVERSATIONS";
    private static final String ARG_LOADER_USERS = "ARG_LOADER_USERS";
    private static final String ARG_LOADER_MAR_TYPE = "ARG_LOADER_MAR_TYPE";
    private static final String ARG_LOADER_MAR_ID = "ARG_LOADER_MAR_ID";
    private static final String ARG_LOADER_MAR_TS = "ARG_LOADER_MAR_TS";
    private static final String ARG_LOADER_EVENT_ID = "ARG_LOADER_EVENT_ID";
    private static final String ARG_LOADER_CONFIRMATION_STATE = "ARG_LOADER_CONFIRMATION_STATE";

    /**
     * Read from the arguments in onCreate. It selects the store items, is passed to the adapter
     * and names the analytics action for item clicks.
     */
    private InboxStore.InboxSectionType inboxSectionType;
    private TzListRecyclerViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private View mImageCenter;
    /**
     * The list container is shown when there are items and this empty container otherwise, so
     * pull-to-refresh works in both states.
     */
    private SwipeRefreshLayout mSwipeContainer;
    private SwipeRefreshLayout mEmptySwipeContainer;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public InboxTabFragment() {
    }

    /**
     * The section travels in the arguments rather than in a field, so it is still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static InboxTabFragment newInstance(InboxStore.InboxSectionType inboxSectionType) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_INBOX_SECTION_TYPE, inboxSectionType);
        InboxTabFragment fragment = new InboxTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Getting arguments
        inboxSectionType = (InboxStore.InboxSectionType) getArguments().getSerializable(ARG_INBOX_SECTION_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_tab, container, false);
        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        mEmptySwipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh_empty);
        // Both containers share one listener that asks the parent inbox to reload. The refresh
        // indicator is cleared in setupData once the store reports new data.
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
        // The adapter gets the section and the interaction listener, which routes row actions back
        // to this fragment.
        mAdapter = new TzListRecyclerViewAdapter(mInteractionListener, inboxSectionType);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroyView, so callbacks only arrive while the views
        // built in onCreateView exist.
        UserStore.addListener(mUserDataListener);
        InboxStore.addListener(storeListener);
        // Shows whatever the store already holds, so the tab is filled right away without waiting
        // for a reload.
        setupData();

        // Reconnect to loaders that are still running
        if (getLoaderManager().getLoader(LOADER_LATER) != null) {
            getLoaderManager().initLoader(LOADER_LATER, null, mLoaderCallbacksLater);
        }
        if (getLoaderManager().getLoader(LOADER_MARK_AS_READ) != null) {
            getLoaderManager().initLoader(LOADER_MARK_AS_READ, null, mLoaderCallbacksMarkAsRead);
        }
        if (getLoaderManager().getLoader(LOADER_EVENT_CONFIRM) != null) {
            getLoaderManager().initLoader(LOADER_EVENT_CONFIRM, null, mLoaderCallbacksEventConfirm);
        }
    }

    /**
     * Runs after onViewCreated has already called setupData. Only when the tab starts with the
     * inbox, whose start reloads the sections, a spinner is shown, and it stays up until the store
     * next reports a change for this section.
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
        UserStore.removeListener(mUserDataListener);
        InboxStore.removeListener(storeListener);
        super.onDestroyView();
    }

    /**
     * Requires this fragment to be hosted as a child of InboxFragment, because the cast fails
     * otherwise.
     */
    private void loadInboxData() {
        ((InboxFragment) getParentFragment()).loadInboxData();
    }

    /**
     * Rebinds the list from the store and ends every loading state. With 0 items the list
     * container is hidden and the empty container, which still supports pull-to-refresh, is shown.
     * With 5 items it is the other way round.
     */
    private void setupData() {
        List<TzListItem> listItems = InboxStore.getItems(inboxSectionType);
        mAdapter.setData(listItems);
        mSwipeContainer.setRefreshing(false);
        mEmptySwipeContainer.setRefreshing(false);
        showProgress(false);
        int itemCount = listItems.size();
        mSwipeContainer.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
        mEmptySwipeContainer.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The spinner and the center image are mutually exclusive, so showing one hides the other.
     */
    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mImageCenter.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Routes row actions. A tap opens a screen or the device calendar, while the later,
     * mark-as-read and confirm actions each start an API request through the LoaderManager.
     */
    private OnTzListFragmentInteractionListener mInteractionListener = new OnTzListFragmentInteractionListener() {
        @Override
        public void onListFragmentInteraction(TzListItem item) {
            AnalyticsHelper.sendAction(getContext(), "inbox.itemClick-" + inboxSectionType.name());
            switch (item.getType()) {
                case CHAT:
                    navigateTo(ChatHistoryFragment.newInstance(item.getUserId()));
                    break;
                case CONVERSATION:
                    navigateTo(ConversationHistoryFragment.newInstance(item.getConversation().getId()));
                    break;
                case EVENT:
                // Both event kinds open the same calendar entry by event id.
                case EVENT_NOTIFICATION:
                    CalendarSyncUtils.showEventInAndroidCalendar(getContext(), item.getEvent().getId());
                    break;
                default:
                    // A type with no destination is only logged, with a new Exception to capture
                    // the stack trace.
                    L.w(TAG, "Unknown type", new Exception());
            }
        }

        @Override
        public void onUserThumbnailClicked(String userId) {
            ContactsSyncUtils.showUserInAndroidContacts(getContext(), getChildFragmentManager(), userId);
        }

        @Override
        public void onLater(String[] conversationIds, String[] userIds) {
            AnalyticsHelper.sendAction(getContext(), "inbox.laterClick");
            Bundle args = new Bundle();
            args.putBoolean(ARG_LOADER_LATER_ADD, true);
            args.putStringArray(ARG_LOADER_CONVERSATIONS, conversationIds);
            args.putStringArray(ARG_LOADER_USERS, userIds);
            // restartLoader replaces any request still running under LOADER_LATER, so only the
            // newest later add or remove reports back.
            getLoaderManager().restartLoader(LOADER_LATER, args, mLoaderCallbacksLater);
        }

        @Override
        public void onRemoveFromLater(String[] conversationIds, String[] userIds) {
            AnalyticsHelper.sendAction(getContext(), "inbox.removeFromLaterClick");
            Bundle args = new Bundle();
            // Uses the same loader id and callbacks as onLater. Only the add flag differs, and
            // false means removal.
            args.putBoolean(ARG_LOADER_LATER_ADD, false);
            args.putStringArray(ARG_LOADER_CONVERSATIONS, conversationIds);
            args.putStringArray(ARG_LOADER_USERS, userIds);
            getLoaderManager().restartLoader(LOADER_LATER, args, mLoaderCallbacksLater);
        }

        @Override
        public void onMarkAsRead(TzListItem.Type type, String id, int timestamp) {
            AnalyticsHelper.sendAction(getContext(), "inbox.markAsReadClick");
            Bundle args = new Bundle();
            MarkAsReadApiLoader.Type markAsReadType = null;
            // Of the list item types, only CHAT and CONVERSATION have a mark-as-read request type.
            switch (type) {
                case CHAT:
                    markAsReadType = MarkAsReadApiLoader.Type.CHAT;
                    break;
                case CONVERSATION:
                    markAsReadType = MarkAsReadApiLoader.Type.CONVERSATION;
                    break;
                default:
                    L.e(TAG, "Wrong type", new Exception());
            }
            args.putSerializable(ARG_LOADER_MAR_TYPE, markAsReadType);
            args.putString(ARG_LOADER_MAR_ID, id);
            args.putInt(ARG_LOADER_MAR_TS, timestamp);
            getLoaderManager().restartLoader(LOADER_MARK_AS_READ, args, mLoaderCallbacksMarkAsRead);
        }

        @Override
        public void onEventConfirm(String eventId, Event.ConfirmationState confirmationState) {
            AnalyticsHelper.sendAction(getContext(), "inbox.eventConfirm");
            Bundle args = new Bundle();
            args.putString(ARG_LOADER_EVENT_ID, eventId);
            args.putSerializable(ARG_LOADER_CONFIRMATION_STATE, confirmationState);
            getLoaderManager().restartLoader(LOADER_EVENT_CONFIRM, args, mLoaderCallbacksEventConfirm);
        }

        // Replaces the activity's main container and adds the step to the back stack, so Back
        // returns to the inbox.
        void navigateTo(Fragment f) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
        }
    };

    private final LoaderManager.LoaderCallbacks<ApiResult<BaseResponse>> mLoaderCallbacksLater
            = new LoaderManager.LoaderCallbacks<ApiResult<BaseResponse>>() {

        @Override
        public Loader<ApiResult<BaseResponse>> onCreateLoader(int id, Bundle args) {
            // All arguments come from the Bundle built in onLater or onRemoveFromLater.
            return new LaterAddOrRemoveApiLoader(getContext(),
                    args.getBoolean(ARG_LOADER_LATER_ADD),
                    args.getStringArray(ARG_LOADER_CONVERSATIONS),
                    args.getStringArray(ARG_LOADER_USERS));
        }

        @Override
        public void onLoadFinished(Loader<ApiResult<BaseResponse>> loader, ApiResult<BaseResponse> responseApiResult) {
            // The finished loader is destroyed first. Otherwise onViewCreated would find it after
            // a recreation, reconnect it and deliver the same result a second time.
            getLoaderManager().destroyLoader(loader.getId());

            if (responseApiResult.isOk()) {
                // Success only triggers a reload. The list itself changes when the store reports
                // the new data to storeListener.
                loadInboxData();
            } else {
                // Failures go to the shared error handler, and the new Exception only records
                // where the call came from.
                ErrorHandler.handleApiError(getContext(), responseApiResult.getApiError(), new Exception());
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiResult<BaseResponse>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<ApiResult<BaseResponse>> mLoaderCallbacksMarkAsRead
            = new LoaderManager.LoaderCallbacks<ApiResult<BaseResponse>>() {

        @Override
        public Loader<ApiResult<BaseResponse>> onCreateLoader(int id, Bundle args) {
            return new MarkAsReadApiLoader(getContext(),
                    (MarkAsReadApiLoader.Type) args.getSerializable(ARG_LOADER_MAR_TYPE),
                    args.getString(ARG_LOADER_MAR_ID),
                    args.getInt(ARG_LOADER_MAR_TS));
        }

        @Override
        public void onLoadFinished(Loader<ApiResult<BaseResponse>> loader, ApiResult<BaseResponse> responseApiResult) {
            // Destroys by the constant id, which has the same effect as loader.getId() in the
            // later callbacks.
            getLoaderManager().destroyLoader(LOADER_MARK_AS_READ);

            if (responseApiResult.isOk()) {
                loadInboxData();
            } else {
                ErrorHandler.handleApiError(getContext(), responseApiResult.getApiError(), new Exception());
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiResult<BaseResponse>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<ApiResult<CalendarEventInfoCreateUpdateResponse>> mLoaderCallbacksEventConfirm
            = new LoaderManager.LoaderCallbacks<ApiResult<CalendarEventInfoCreateUpdateResponse>>() {

        @Override
        public Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> onCreateLoader(int id, Bundle args) {
            return new CalendarEventConfirmApiLoader(getContext(),
                    args.getString(ARG_LOADER_EVENT_ID),
                    (Event.ConfirmationState) args.getSerializable(ARG_LOADER_CONFIRMATION_STATE));
        }

        @Override
        public void onLoadFinished(Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> loader, ApiResult<CalendarEventInfoCreateUpdateResponse> response) {
            getLoaderManager().destroyLoader(LOADER_EVENT_CONFIRM);
            if (response.isOk()) {
                // On success the inbox reloads, and the event returned in the response is written
                // to the device calendar.
                loadInboxData();
                CalendarSyncUtils.updateOrCreateEvent(getContext(), response.getData().getEvent());
            } else {
                ErrorHandler.handleApiError(getContext(), response.getApiError(), new Exception());
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiResult<CalendarEventInfoCreateUpdateResponse>> loader) {
        }
    };

    private UserStore.UserDataListener mUserDataListener = new UserStore.UserDataListener() {
        @Override
        public void onDataChanged() {
            // A user data change only rebinds the visible rows; the item list is not fetched again
            // from the store.
            mAdapter.notifyDataSetChanged();
        }
    };

    private InboxStore.InboxStoreListener storeListener = new InboxStore.InboxStoreListener() {
        @Override
        public void onDataChanged(InboxStore.InboxSectionType inboxSectionType) {
            // The store reports changes per section, and other sections are ignored. A match also
            // ends any spinner that onStart showed.
            if (InboxTabFragment.this.inboxSectionType.equals(inboxSectionType)) {
                setupData();
            }
        }
    };
}
