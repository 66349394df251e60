package com.ixdaza.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdaza.R;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.SearchApiLoader;
import com.ixdaza.data.model.response.SearchResponse;
import com.ixdaza.search.SearchUtils;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.ui.main.MainActivity;

/**
 * Results of a submitted search query; a row opens what it found.
 */
public class SearchListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ApiResult<SearchResponse>> {
    private static final String ARG_QUERY = "ARG_QUERY";
    private static final int HITS_PER_PAGE = 20;

    private SearchRecyclerViewAdapter adapter;

    public static SearchListFragment newInstance(String query) {
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_search_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchRecyclerViewAdapter(new SearchRecyclerViewAdapter.SearchOnClickListener() {
            @Override
            public void onClick(SearchUtils.SearchItemInfo item) {
                SearchUtils.navigateTo((MainActivity) getActivity(), item);
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getArguments().getString(ARG_QUERY));
    }

    @Override
    public Loader<ApiResult<SearchResponse>> onCreateLoader(int id, Bundle args) {
        return new SearchApiLoader(getContext(), getArguments().getString(ARG_QUERY), HITS_PER_PAGE);
    }

    @Override
    public void onLoadFinished(Loader<ApiResult<SearchResponse>> loader, ApiResult<SearchResponse> data) {
        if (data.isOk()) {
            adapter.setData(data.getData().getResults());
        } else {
            ErrorHandler.handleApiError(getContext(), data.getApiError(), new Exception());
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResult<SearchResponse>> loader) {
    }
}
