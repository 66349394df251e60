/*
 * Lists one group's conversations for a single filter, fed from GroupConversationStore. The base
 * class owns the list views and paging, and calls these overrides to read items, load the first
 * page and load more. Every store call passes listType, so fragments for different filters read
 * and load separate item sets. The store listener lives from onViewCreated to onDestroyView.
 */
package com.ixdaza.ui.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.stores.GroupConversationStore;
import com.ixdaza.ui.common.fragment.BaseConversationListFragment;

import java.util.List;

public class GroupDetailConversationListFragment extends BaseConversationListFragment {

    /**
     * Replaces the adapter data with this filter's items and stops both spinners, whichever one
     * started the refresh.
     */
    private GroupConversationStore.Listener storeListener = new GroupConversationStore.Listener() {
        @Override
        public void onDataChanged() {
            adapter.setData(GroupConversationStore.getItems(listType));
            swipeRefreshLayout.setRefreshing(false);
            emptySwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Filter and group id go into the arguments bundle so a recreated fragment keeps them. The
     * keys come from the base class, whose listType and groupId fields the overrides below read.
     */
    public static GroupDetailConversationListFragment newInstance(Api.ConversationFilter filter,
                                                                  String groupId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST_TYPE, filter);
        args.putString(ARG_GROUP_ID, groupId);
        GroupDetailConversationListFragment fragment =
                new GroupDetailConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GroupConversationStore.addListener(storeListener);
    }

    @Override
    public void onDestroyView () {
        GroupConversationStore.removeListener(storeListener);
        super.onDestroyView();
    }


    @Override
    protected List<TzListItem> getItems() {
        return GroupConversationStore.getItems(listType);
    }

    @Override
    protected void initialLoadItems() {
        // The first load asks for PAGINATION_STEP items. Later pages come through loadNextItems,
        // gated by canLoadNext.
        GroupConversationStore.loadItems(getContext(), groupId, listType, GroupConversationStore.PAGINATION_STEP);
    }

    @Override
    protected boolean canLoadNext() {
        return GroupConversationStore.canLoadNextItems(listType);
    }

    @Override
    protected void loadNextItems() {
        GroupConversationStore.loadNextItems(getContext(), groupId, listType);
    }

}
