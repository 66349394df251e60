/*
 * Shows, in a dialog with no title, the users who are members of one group, sorted and refreshed
 * from GroupStore and UserStore. The group id travels in the fragment arguments. Store listeners,
 * registered for the view's lifetime, call setUsers on each change. Pull-to-refresh reloads both
 * stores, and the group store's loading flag drives the spinner. Tapping a user opens that
 * contact; no groups are listed, so group taps do nothing.
 */
package com.ixdaza.ui.member;

import android.os.Bundle;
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
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.sync.contacts.ContactsSyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class GroupMemberListFragment extends DialogFragment {
    private static final String ARG_GROUP_ID = "ARG_GROUP_ID";
    private static final String TAG = GroupMemberListFragment.class.getName();
    /**
     * Set from the arguments in onCreate; setUsers looks the group up with it, so create the
     * fragment through newInstance.
     */
    private String groupId;

    private RecyclerView recyclerView;
    private MemberListRecyclerViewAdapter adapter;
    private SwipeRefreshLayout swipeContainer;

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

     /**
      * Rebuilds the list when user data changes, e.g. after a refresh reloads members' details.
      */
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
        }
    };


    /**
     * Creates new instance of fragment and dispays it.
     * Do not create new instance directly, use this method.
     */
    public static void createAndShow(FragmentManager fragmentManager, String groupId ) {
        // The group id also serves as the fragment tag.
        newInstance(groupId).show(fragmentManager, groupId);
    }

    public static GroupMemberListFragment newInstance(String groupId) {
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);

        GroupMemberListFragment fragment = new GroupMemberListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString(ARG_GROUP_ID);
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
        // Fills the list at once from what the stores already hold.
        setUsers();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so callbacks stop once the views they
        // touch are gone.
        UserStore.removeListener(userStoreListener);
        GroupStore.removeListener(groupStoreListener);

        super.onDestroyView();
    }

    private void configureSwipeContainer(View view) {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads members and users; the spinner follows only the group load, because
                // UserStore's listener has no loading callback.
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
        // Needs GroupStore to hold this group whenever the view is created or a store changes.
        // Membership comes from the group; user details come from UserStore.
        Group group = GroupStore.getGroup(groupId);
        Set<String> userIds = group.getMembers();
        ArrayList<User> users = new ArrayList<>(UserStore.getUsersByIds(userIds));
        Collections.sort(users);

        // Passing null for the groups leaves only the sorted users in the list.
        adapter.setItems(null, users);
    }
}
