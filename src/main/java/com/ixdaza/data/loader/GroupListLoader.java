/*
 * Delivers the groups held in GroupStore, filtered one of three ways, and delivers them again when
 * the store reports a change while the loader is started. Start registers the listener and loads
 * at once, and stop unregisters it. Each load reads the store synchronously and delivers in the
 * same call.
 */
package com.ixdaza.data.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixdaza.data.model.Group;
import com.ixdaza.data.stores.GroupStore;
import com.ixdaza.system.L;

import java.util.List;

public class GroupListLoader extends Loader<List<Group>>
{
	private static final String TAG = "GroupListLoader";
	public enum GroupFilter
	{
		ALL, MEMBER_ALL, MEMBER_ACTIVE
	}

	private GroupFilter filter;
	/**
	 * Store changes go through onContentChanged, which reloads only while the loader is started;
	 * loading-state changes are ignored.
	 */
	private GroupStore.GroupStoreListener mGroupStoreListener = new GroupStore.GroupStoreListener()
	{
		@Override
		public void onDataChanged()
		{
			GroupListLoader.this.onContentChanged();
		}

		@Override
		public void onLoadingChanged(boolean isLoading)
		{
		}
	};

	public GroupListLoader(Context context, GroupFilter filter)
	{
		super(context);
		this.filter = filter;
	}

	/** Начало загрузки */
	@Override
	protected void onStartLoading()
	{
		L.d(TAG, "onStartLoading");
		super.onStartLoading();
		GroupStore.addListener(mGroupStoreListener);
		forceLoad();
	}

	/** Загрузка */
	@Override
	protected void onForceLoad()
	{
		L.d(TAG, "onForceLoad");
		super.onForceLoad();
		// filter must not be null, because switching on a null enum throws; MEMBER_ALL and
		// MEMBER_ACTIVE differ only in the flag passed to getMemberGroups.
		switch (filter)
		{
			case ALL:
				deliverResult(GroupStore.getGroups());
				break;
			case MEMBER_ALL:
				deliverResult(GroupStore.getMemberGroups(false));
				break;
			case MEMBER_ACTIVE:
				deliverResult(GroupStore.getMemberGroups(true));
				break;
		}
	}

	/** Остановка загрузки */
	@Override
	protected void onStopLoading()
	{
		L.d(TAG, "onStopLoading");
		super.onStopLoading();
		GroupStore.removeListener(mGroupStoreListener);
	}
}
