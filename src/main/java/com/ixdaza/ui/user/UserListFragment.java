package com.ixdaza.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.data.loader.UserDataLoader;
import com.ixdaza.data.model.User;
import com.ixdaza.databinding.FragmentUserListBinding;

import java.util.List;

/**
 * The active users, the signed-in one left out. Taps go to the hosting activity's
 * {@link UserOnClickListener}.
 */
public class UserListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<User>> {

    private UserListRecyclerViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentUserListBinding binding = FragmentUserListBinding.inflate(inflater, container, false);
        binding.list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UserListRecyclerViewAdapter((UserOnClickListener) getActivity());
        binding.list.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        return new UserDataLoader(getContext(), "");
    }

    @Override
    public void onLoadFinished(Loader<List<User>> loader, List<User> data) {
        adapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<User>> loader) {
    }
}
