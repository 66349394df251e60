package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.model.response.TodoWithObjectResponse;

import retrofit2.Call;

public class TodoUpdateApiLoader extends AbstractApiLoader<TodoWithObjectResponse>
{
    private TodoListItem item;

    public TodoUpdateApiLoader(Context context, TodoListItem item)
    {
        super(context);
        this.item = item;
    }

    @Override
    protected Call<TodoWithObjectResponse> prepareCall()
    {
        // Item fields are read when the call is prepared, not at construction, so edits made to
        // item in between are sent.
        return Api.getService(getContext()).todoUpdate(item.getId(), item.getName(), item.getDueDateStringForApi(), item.isDone());
    }
}
