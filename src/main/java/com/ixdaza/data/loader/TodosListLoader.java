package com.ixdaza.data.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixdaza.data.model.TodoListItem;
import com.ixdaza.data.stores.TodoStore;
import com.ixdaza.system.L;

import java.util.List;

public class TodosListLoader extends Loader<List<TodoListItem>> 
{
	public static final String TAG = TodosListLoader.class.getName();

	private TodoStore.Filter filter;
	private TodoStore.TodoStoreListener mStoreListener = new TodoStore.TodoStoreListener() {
		@Override
		public void onDataChanged() 
		{
			forceLoad();
		}
	};
	
	public TodosListLoader(Context context, TodoStore.Filter f)
	{
		super(context);
		this.filter = f;
	}
	
	@Override
	protected void onStartLoading() 
	{
		L.d(TAG, "onStartLoading " + this);
		
		TodoStore.addListener(mStoreListener);
		forceLoad();
	}

	@Override
	protected void onForceLoad()
	{
		L.d(TAG, "onForceLoad " + this);
		deliverResult(TodoStore.getItems(filter));
	}

	@Override
	protected void onStopLoading() 
	{
		L.d(TAG, "onStopLoading " + this);
		// cancelLoad leads to onCancelLoad below, which detaches the store listener, so store
		// changes stop triggering reloads.
		cancelLoad();
	}
	
	@Override
	protected void onReset() 
	{
		L.d(TAG, "onReset " + this);
	}

	@Override
	protected boolean onCancelLoad() 
	{
		L.d(TAG, "onCancelLoad " + this);
		TodoStore.removeListener(mStoreListener);
		// Returning false reports that no load was running, which holds because onForceLoad
		// finishes synchronously.
		return false;
	}
}
