/*
 * A base fragment that shows a paged list of conversations and opens a conversation's history when
 * a row is tapped. onCreate reads the list filter and a group id from the arguments. onCreateView
 * then wires two pull-to-refresh layouts, the recycler view with its endless-scroll listener, and
 * a filter banner chosen by the list type. Subclasses own the data through four hooks: getItems
 * supplies what the adapter shows, initialLoadItems reloads from the start, and canLoadNext with
 * loadNextItems drive paging. Whenever the adapter reports a full data change, either the list
 * layout or the empty-state layout is shown.
 */
package com.ixdaza.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.L;
import com.ixdaza.ui.common.adapter.TzListRecyclerViewAdapter;
import com.ixdaza.ui.common.listener.EndlessRecyclerOnScrollListener;
import com.ixdaza.ui.common.listener.OnTzListFragmentInteractionListener;
import com.ixdaza.ui.conversation.history.ConversationHistoryFragment;

import java.util.List;

public abstract class BaseConversationListFragment extends Fragment {
    protected static final String ARG_LIST_TYPE = "ARG_LIST_TYPE";
    protected static final String ARG_GROUP_ID = "ARG_GROUP_ID";
    private static final String TAG = "BaseConversationListFragment";
    protected TzListRecyclerViewAdapter adapter;
    protected Api.ConversationFilter listType;
    protected String groupId;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SwipeRefreshLayout emptySwipeRefreshLayout;

    /**
     * Receives row actions from the adapter; only a row tap and a thumbnail tap have effect here.
     */
    private OnTzListFragmentInteractionListener interactionListener = new OnTzListFragmentInteractionListener() {
        @Override
        public void onListFragmentInteraction(TzListItem item) {
            Conversation conversation = item.getConversation();

            // Swaps the history fragment into R.id.container; getActivity() must be non-null, so
            // this only works while the fragment is attached.
            Fragment conversationHistoryFragment = ConversationHistoryFragment.newInstance(conversation.getId());

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // The class name serves as both the fragment tag and the back-stack entry, so Back
            // pops the history and returns to this list.
            String backStateName = conversationHistoryFragment.getClass().getName();
            transaction.replace(R.id.container, conversationHistoryFragment, backStateName);
            transaction.addToBackStack(backStateName);

            transaction.commit();
        }

        @Override
        public void onRemoveFromLater(String[] conversationIds, String[] userIds) {

        }

        @Override
        public void onLater(String[] conversationIds, String[] userIds) {

        }

        @Override
        public void onMarkAsRead(TzListItem.Type type, String id, int timestamp) {

        }

        @Override
        public void onUserThumbnailClicked(String userId) {
            ContactsSyncUtils.showUserInAndroidContacts(getContext(), getChildFragmentManager(), userId);
        }

        @Override
        public void onEventConfirm(String eventId, Event.ConfirmationState status) {

        }
    };

    public BaseConversationListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry ARG_LIST_TYPE: configureFilter switches on listType, and a
        // switch on a null enum throws NullPointerException.
        if (getArguments() != null) {
            listType = (Api.ConversationFilter) getArguments().getSerializable(ARG_LIST_TYPE);
            groupId = getArguments().getString(ARG_GROUP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);

        // The swipe layouts are looked up first because the adapter observer set up in
        // configureRecyclerView toggles their visibility.
        configureSwipeRefreshLayout(view);

        configureRecyclerView(view);

        configureFilter(view);

        return view;
    }

    private void configureSwipeRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        emptySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh_empty);

        // One listener serves both layouts, so pulling down on the empty state reloads from the
        // start just as it does on the list.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initialLoadItems();
            }
        };

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        emptySwipeRefreshLayout.setOnRefreshListener(refreshListener);
        emptySwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
    }

    private void configureRecyclerView(View view) {
        // Set the adapter
        RecyclerView conversationsListView = (RecyclerView) view.findViewById(R.id.list);
        Context context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        conversationsListView.setLayoutManager(layoutManager);

        EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The page number is ignored; the subclass tracks its own paging and says through
                // canLoadNext whether more exists. setLoading runs before the request so the
                // adapter can show its loading state.
                if (canLoadNext()) {
                    adapter.setLoading();

                    loadNextItems();
                }
            }
        };
        conversationsListView.addOnScrollListener(scrollListener);

        adapter = new TzListRecyclerViewAdapter(interactionListener, null);
        // Only full notifications such as notifyDataSetChanged reach onChanged; item-range
        // notifications leave the visibility unchanged. For example, 0 items hides the list and
        // shows the empty layout, and 3 items does the reverse.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                int size = getItems().size();
                swipeRefreshLayout.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                emptySwipeRefreshLayout.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
            }
        });
        conversationsListView.setAdapter(adapter);
    }

    private void configureFilter(View view) {
        View layoutFilterMessage = view.findViewById(R.id.layout_filter_message);
        ImageView btnCloseFilterMessage = (ImageView) view.findViewById(R.id.btn_close_filter_message);
        TextView tvFilterMessage = (TextView) view.findViewById(R.id.tv_filter_message);

        btnCloseFilterMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button hides the filter through the parent fragment; any other parent
                // only gets an error logged with a stack trace.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ConversationFilterCloseListener) {
                    ((ConversationFilterCloseListener) parentFragment).onFilterClose();
                } else {
                    L.e(TAG, "Parent fragment is not ConversationFilterCloseListener.", new Exception());
                }

            }
        });

        // ACTIVE hides the banner, while ARCHIVED and ANNOUNCEMENT show their own text. Any other
        // filter value throws, so a new filter needs its own case here.
        switch (listType) {
            case ACTIVE:
                layoutFilterMessage.setVisibility(View.GONE);
                break;
            case ARCHIVED:
                layoutFilterMessage.setVisibility(View.VISIBLE);
                tvFilterMessage.setText(R.string.conversation_filter_message_archived);
                break;
            case ANNOUNCEMENT:
                layoutFilterMessage.setVisibility(View.VISIBLE);
                tvFilterMessage.setText(R.string.conversation_filter_message_announcement);
                break;
            default:
                throw new IllegalStateException("Wrong list type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets the subclass's current items before the first load starts, so rows held
        // from before appear at once.
        adapter.setData(getItems());

        initialLoadItems();
    }

    /**
     * Checked on each endless-scroll trigger; returning false stops further pages.
     */
    protected abstract boolean canLoadNext();

    protected abstract List<TzListItem> getItems();

    /**
     * Called when the view is created and on every pull-to-refresh of either layout.
     */
    protected abstract void initialLoadItems();

    protected abstract void loadNextItems();

    /**
     * Implemented by the parent fragment to react to the filter banner's close button.
     */
    public interface ConversationFilterCloseListener {
        void onFilterClose();
    }
}
