package com.ixdaza.ui.otherconversation.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.databinding.FragmentInboxBinding;
import com.ixdaza.ui.common.fragment.BaseConversationListFragment;

/**
 * Hosts the active, archived and announcement tabs of the conversations outside the inbox. The
 * tabs are its child fragments; closing a tab's filter banner goes back to the active tab.
 */
public class OtherConversationFragment extends Fragment
        implements BaseConversationListFragment.ConversationFilterCloseListener {

    private FragmentInboxBinding binding;

    public static OtherConversationFragment newInstance() {
        return new OtherConversationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInboxBinding.inflate(inflater, container, false);
        binding.pager.setAdapter(new OtherConversationPagerAdapter(getContext(), getChildFragmentManager()));
        binding.tabs.setupWithViewPager(binding.pager);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.other_conversations_title);
    }

    @Override
    public void onFilterClose() {
        binding.pager.setCurrentItem(0);
    }
}
