package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.model.response.TodoWithObjectResponse;

import retrofit2.Call;

public class TodoCreateApiLoader extends AbstractApiLoader<TodoWithObjectResponse>
{
    private TodoListItem item;

    public TodoCreateApiLoader(Context context, TodoListItem item)
    {
        super(context);
        this.item = item;
    }

    @Override
    protected Call<TodoWithObjectResponse> prepareCall()
    {
        // Only the name and due-date string are sent. The item's id and done flag play no part in
        // creation.
        return Api.getService(getContext()).todoCreate(item.getName(), item.getDueDateStringForApi());
    }
}
