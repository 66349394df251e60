package com.ixdaza.ui.inbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.stores.InboxStore;
import com.ixdaza.databinding.FragmentInboxBinding;

/**
 * Home of the main screen: the NEW, LATER and RECENTS tabs. The tabs are its child fragments and
 * reach it through getParentFragment() to reload the inbox.
 */
public class InboxFragment extends Fragment implements InboxStore.InboxStoreListener {

    private InboxPagerAdapter adapter;

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentInboxBinding binding = FragmentInboxBinding.inflate(inflater, container, false);
        adapter = new InboxPagerAdapter(getContext(), getChildFragmentManager());
        binding.pager.setAdapter(adapter);
        binding.tabs.setupWithViewPager(binding.pager);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        InboxStore.addListener(this);
        adapter.setCounts(InboxStore.getNewCount(), InboxStore.getLaterCount());
        loadInboxData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.inbox_title);
    }

    @Override
    public void onStop() {
        InboxStore.removeListener(this);
        super.onStop();
    }

    /**
     * Reloads the three inbox sections; each one notifies the store's listeners when it is done.
     */
    public void loadInboxData() {
        InboxStore.loadItems(getContext(), InboxStore.getLastFilter());
    }

    @Override
    public void onDataChanged(InboxStore.InboxSectionType sectionType) {
        adapter.setCounts(InboxStore.getNewCount(), InboxStore.getLaterCount());
    }
}
