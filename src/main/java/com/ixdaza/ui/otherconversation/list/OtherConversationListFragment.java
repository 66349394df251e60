/*
 * Shows the conversations of one filter type kept in OtherConversationStore, plugging store calls
 * into the hooks BaseConversationListFragment uses for first load, paging and item reads. The
 * filter arrives as a fragment argument and is read back as listType. Between onViewCreated and
 * onDestroyView a store listener is registered, and on each store change it reloads the adapter
 * from the store and stops both refresh spinners.
 */
package com.ixdaza.ui.otherconversation.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.stores.OtherConversationStore;
import com.ixdaza.ui.common.fragment.BaseConversationListFragment;

import java.util.List;

public class OtherConversationListFragment extends BaseConversationListFragment {

    /**
     * Runs on every store change, whichever filter changed, and rereads this fragment's filter.
     */
    private OtherConversationStore.Listener storeListener = new OtherConversationStore.Listener() {
        @Override
        public void onDataChanged() {
            adapter.setData(getItems());
            swipeRefreshLayout.setRefreshing(false);
            emptySwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The filter is passed as a serializable argument so it is restored with the fragment.
     */
    public static OtherConversationListFragment newInstance(Api.ConversationFilter listType) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST_TYPE, listType);
        OtherConversationListFragment fragment = new OtherConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<TzListItem> getItems() {
        return OtherConversationStore.getItems(listType);
    }

    @Override
    protected void initialLoadItems() {
        // First load asks for one pagination step of items.
        OtherConversationStore.loadItems(getContext(), listType, OtherConversationStore.PAGINATION_STEP);
    }

    @Override
    protected boolean canLoadNext() {
        return OtherConversationStore.canLoadNextItems(listType);
    }

    @Override
    protected void loadNextItems() {
        OtherConversationStore.loadNextItems(getContext(), listType);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only after the base view setup, since the callback uses adapter and the
        // refresh layouts.
        OtherConversationStore.addListener(storeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered with the view so store changes no longer touch destroyed views.
        OtherConversationStore.removeListener(storeListener);
    }
}
