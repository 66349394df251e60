/*
 * Sends one laterAdd or laterRemove request for the given conversations and users, chosen by the
 * add flag fixed at construction.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.response.BaseResponse;

import retrofit2.Call;

public class LaterAddOrRemoveApiLoader extends AbstractApiLoader<BaseResponse>
{
	private boolean add;
	private String[] conversations;
	private String[] users;

	public LaterAddOrRemoveApiLoader(Context context, boolean add, String[] conversations,
									   String[] users)
	{
		super(context);
		this.add = add;
		this.conversations = conversations;
		this.users = users;
	}

	@Override
	protected Call<BaseResponse> prepareCall()
	{
		// Both branches take the same two arrays, so one instance only ever builds one kind of
		// call.
		return add ?
				Api.getService(getContext()).laterAdd(conversations, users) :
				Api.getService(getContext()).laterRemove(conversations, users);
	}
}
