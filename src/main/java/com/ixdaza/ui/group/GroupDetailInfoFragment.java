package com.ixdaza.ui.group;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.databinding.FragmentGroupDetailInfoBinding;
import com.ixdaza.system.AnalyticsHelper;

/**
 * Dialog (or pager page) showing one group's details through data binding. It keeps only the
 * group id and reads the group from GroupStore, again on every store change.
 */
public class GroupDetailInfoFragment extends DialogFragment {

    private static final String ARG_GROUP_ID = "ARG_GROUP_ID";

    private String groupId;

    private FragmentGroupDetailInfoBinding binding;

    private GroupStore.GroupStoreListener groupStoreListener = new GroupStore.GroupStoreListener() {
        @Override
        public void onLoadingChanged(boolean loading) {
        }

        @Override
        public void onDataChanged() {
            binding.setGroup(GroupStore.getGroup(groupId));
        }
    };

    public GroupDetailInfoFragment() {
        // Required empty public constructor
    }

    public static void createAndShow(FragmentManager fragmentManager, String groupId) {
        // The group id is used as the fragment tag.
        newInstance(groupId).show(fragmentManager, groupId);
    }

    public static GroupDetailInfoFragment newInstance(String groupId) {
        GroupDetailInfoFragment fragment = new GroupDetailInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
        if (getArguments() != null) {
            groupId = getArguments().getString(ARG_GROUP_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_group_detail_info, container, false);
        // An unknown group (or one not loaded yet) binds null until the store has it.
        binding.setGroup(GroupStore.getGroup(groupId));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added with the view and removed in onDestroyView, so the listener only touches a live
        // binding.
        GroupStore.addListener(groupStoreListener);
        AnalyticsHelper.sendScreenName(getContext(), "group.info");
    }

    @Override
    public void onDestroyView() {
        GroupStore.removeListener(groupStoreListener);
        super.onDestroyView();
    }
}
