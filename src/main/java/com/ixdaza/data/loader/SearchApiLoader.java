/*
 * Builds one searchAll request from the query and page size given at construction; prepareCall
 * returns the Retrofit call without executing it.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.response.SearchResponse;

import retrofit2.Call;

public class SearchApiLoader extends AbstractApiLoader<SearchResponse>
{
	private String query;
	private int hitsPerPage;

	public SearchApiLoader(Context context, String query, int hitsPerPage)
	{
		super(context);
		this.query = query;
		this.hitsPerPage = hitsPerPage;
	}

	@Override
	protected Call<SearchResponse> prepareCall()
	{
		return Api.getService(getContext()).searchAll(query, hitsPerPage);
	}
}
