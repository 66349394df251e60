/*
 * Hosts one group's screen. A child container shows a single conversation list at a time, switched
 * by the options menu between the active, archived and announcement filters, while members and
 * info open through createAndShow. On first creation it reports the group to the recents API and
 * shows the active list. Each GroupStore change refreshes the activity title and may show a
 * one-time membership dialog. GroupConversationStore is emptied every time the view is created.
 */
package com.ixdaza.ui.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Group;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.model.response.RecentAddResponse;
import com.ixdaza.data.stores.GroupConversationStore;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.L;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.ui.common.fragment.BaseConversationListFragment;
import com.ixdaza.ui.member.GroupMemberListFragment;

import retrofit2.Call;

public class GroupDetailFragment extends Fragment
        implements BaseConversationListFragment.ConversationFilterCloseListener {

    private static final String TAG = "GroupDetailFragment";
    private static final String ARG_GROUP_ID = "GROUP_ID";

    GroupDetailPagerAdapter adapter;
    ViewPager viewPager;

    private String groupId;
    /**
     * Held only as an instance field and not saved to the bundle, so the dialog appears at most
     * once per fragment instance.
     */
    private boolean membershipMessageShown;

    /**
     * Both steps re-read the group from GroupStore on every change, so the title and membership
     * check follow the latest data.
     */
    private GroupStore.GroupStoreListener groupStoreListener =
            new GroupStore.GroupStoreListener() {
                @Override
                public void onDataChanged() {
                    setTitle();
                    checkGroup();
                }
                @Override
                public void onLoadingChanged(boolean loading) {
                    // nothing.
                }
            };

    public static GroupDetailFragment newInstance(String groupId) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments groupId stays null, and that null is passed to the recents call and to
        // the stores.
        if (getArguments() != null) {
            groupId = getArguments().getString(ARG_GROUP_ID);
        }
        // Runs only on first creation, so a restore from saved state does not send a second
        // recents.add. A failure is only logged.
        if (savedInstanceState == null) {
            // send a recent action
            Call<RecentAddResponse> call = Api.getService(getContext())
                    .recentAdd(RecentListItem.Type.GROUP, groupId);
            Api.loadApiData(getContext(), call, new Api.LoadDataCallback<RecentAddResponse>() {
                @Override
                public void onLoadDone(ApiResult<RecentAddResponse> result) {
                    if (!result.isOk())
                        L.e(TAG, "Error when sending recents.add: " +
                                result.getApiError().getErrorCode(), new Exception());
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container, container, false);
        // On restore the child fragment manager brings back the list that was showing, so
        // replacing it only on first creation keeps the user's chosen filter.
        if (savedInstanceState == null) {
            showActiveFilter();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // clear stored group conversations
        GroupConversationStore.clearItems();

        super.onViewCreated(view, savedInstanceState);
        GroupStore.addListener(groupStoreListener);

        // Called directly because the group may already be in GroupStore, and then no change event
        // would arrive to trigger these.
        setTitle();
        checkGroup();

        AnalyticsHelper.sendScreenName(getContext(), "group");
    }

    @Override
    public void onDestroyView() {
        GroupStore.removeListener(groupStoreListener);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_group_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled below return true; anything else is left to the superclass.
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.action_group_conversation_filter_active:
                AnalyticsHelper.sendAction(getContext(), "group.filterActive");
                showActiveFilter();
                break;

            case R.id.action_group_conversation_filter_archived:
                AnalyticsHelper.sendAction(getContext(), "group.filterArchived");
                showFragment(GroupDetailConversationListFragment.
                        newInstance(Api.ConversationFilter.ARCHIVED, groupId));
                break;

            case R.id.action_group_conversation_filter_annoncement:
                AnalyticsHelper.sendAction(getContext(), "group.filterAnnouncement");
                showFragment(GroupDetailConversationListFragment.
                        newInstance(Api.ConversationFilter.ANNOUNCEMENT, groupId));
                break;

            case R.id.action_group_members:
                AnalyticsHelper.sendAction(getContext(), "group.members");
                // Members and info are shown through createAndShow on the child manager instead of
                // replacing the container, so the current list stays in place.
                GroupMemberListFragment.createAndShow(getChildFragmentManager(), groupId);
                break;

            case R.id.action_group_info:
                AnalyticsHelper.sendAction(getContext(), "group.info");
                GroupDetailInfoFragment.createAndShow(getChildFragmentManager(), groupId);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onFilterClose() {
        // When a filtered list closes, the screen falls back to the active list.
        showActiveFilter();
    }


    private void showActiveFilter() {
        showFragment(GroupDetailConversationListFragment.
                newInstance(Api.ConversationFilter.ACTIVE, groupId));
    }

    /**
     * replace drops whatever list was in the container. No back stack entry is added, so Back does
     * not return to the previous filter.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .replace(R.id.container_fragment, fragment);

        fragmentTransaction.commit();
    }

    private void setTitle() {
        Group group = GroupStore.getGroup(groupId);
        if (group != null) {
            // The title is only set once the group is cached; while it is null, the activity keeps
            // its current title.
            getActivity().setTitle(group.getName());
        }
    }

    /**
     * Runs on every GroupStore change; the dialog appears once while the user is not a member.
     */
    private void checkGroup() {
        Group group = GroupStore.getGroup(groupId);
        // The flag is set before the dialog opens, so a later store change cannot open a second
        // one. If the group is null or the user is a member, the flag stays false and a later
        // change can still trigger the dialog.
        if (group != null && !group.isMember() && !membershipMessageShown) {
            membershipMessageShown = true;
            SimpleAlertDialog.showDialog(getContext(),
                    getString(R.string.group_detail_membership_message, group.getName()));
        }
    }
}
