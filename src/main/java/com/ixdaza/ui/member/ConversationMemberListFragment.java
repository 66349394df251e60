/*
 * Shows, in a dialog with no title, the groups and users a conversation is addressed to, sorted
 * and kept current from GroupStore and UserStore. The conversation travels in the fragment
 * arguments. Store listeners, registered while the view exists, call setUsers on every change.
 * Pull-to-refresh asks both stores to reload, and the group store's loading flag drives the
 * spinner. Tapping a user opens that contact; tapping a group opens its detail screen in
 * MainActivity.
 */
package com.ixdaza.ui.member;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.ui.group.GroupDetailFragment;
import com.ixdaza.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class ConversationMemberListFragment extends DialogFragment {
    private static final String ARG_CONVERSATION = "ARG_CONVERSATION";
    private static final String TAG = ConversationMemberListFragment.class.getName();
    /**
     * Read from the arguments in onCreate; setUsers needs it, so the fragment must be created
     * through newInstance.
     */
    private Conversation conversation;

    private RecyclerView recyclerView;
    private MemberListRecyclerViewAdapter adapter;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Touches swipeContainer and the adapter, so it is registered only between onViewCreated and
     * onDestroyView.
     */
    private GroupStore.GroupStoreListener groupStoreListener = new GroupStore.GroupStoreListener() {
        @Override
        public void onDataChanged() {
            setUsers();
        }

        @Override
        public void onLoadingChanged(boolean loading) {
            swipeContainer.setRefreshing(loading);
        }
    };

    UserStore.UserDataListener userStoreListener = new UserStore.UserDataListener() {
        @Override
        public void onDataChanged() {
            setUsers();
        }
    };

    private OnMemberInteractionListener interactionListener = new OnMemberInteractionListener() {
        @Override
        public void onUserClicked(String userId) {
            ContactsSyncUtils.showUserInAndroidContacts(getContext(), getChildFragmentManager(), userId);
        }

        @Override
        public void onGroupClicked(String groupId) {
            // Requires the hosting activity to be MainActivity; the cast fails otherwise.
            MainActivity mainActivity = (MainActivity) getActivity();
            GroupDetailFragment fragment = GroupDetailFragment.newInstance(groupId);
            mainActivity.replaceMainFragmentWithBackStack(fragment);
        }
    };


    /**
     * Creates new instance of fragment and dispays it.
     * Do not create new instance directly, use this method.
     */
    public static void createAndShow(@NonNull FragmentManager fragmentManager,
                                    @NonNull Conversation conversation) {
        // The conversation id serves as the fragment tag.
        newInstance(conversation).show(fragmentManager, conversation.getId());
    }

    public static ConversationMemberListFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        // Serialised into the arguments, so the conversation comes back when the fragment is
        // re-created.
        args.putSerializable(ARG_CONVERSATION, conversation);

        ConversationMemberListFragment fragment = new ConversationMemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        if (args != null) {
            conversation = (Conversation) args.getSerializable(ARG_CONVERSATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_list, container, false);

        configureSwipeContainer(view);
        configureRecyclerView(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserStore.addListener(userStoreListener);
        GroupStore.addListener(groupStoreListener);
        // Fills the list at once from what the stores already hold, without waiting for a change.
        setUsers();
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated, so no callback reaches views that are gone.
        UserStore.removeListener(userStoreListener);
        GroupStore.removeListener(groupStoreListener);

        super.onDestroyView();
    }

    private void configureSwipeContainer(View view) {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads both stores; only GroupStore reports loading, so the spinner follows the
                // group load.
                UserStore.loadData(getContext());
                GroupStore.loadData(getContext());
            }
        });

        swipeContainer.setColorSchemeResources(R.color.colorAccent);
    }

    private void configureRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MemberListRecyclerViewAdapter(getContext(), interactionListener);
        recyclerView.setAdapter(adapter);
    }

    private void setUsers() {
        Set<String> groupIds = conversation.getGroupRecipients();
        ArrayList<Group> groups = new ArrayList<>(GroupStore.getGroupsByIds(groupIds));
        // Groups and users each use their own natural ordering; the adapter receives groups and
        // users as separate lists.
        Collections.sort(groups);
        Set<String> userIds = conversation.getUserRecipients();
        ArrayList<User> users = new ArrayList<>(UserStore.getUsersByIds(userIds));
        Collections.sort(users);

        adapter.setItems(groups, users);
    }
}
