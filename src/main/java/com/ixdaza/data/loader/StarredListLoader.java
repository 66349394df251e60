/*
 * Delivers the starred items from StarredStore and delivers them again whenever the store reports
 * a change. onStartLoading registers the listener and loads at once, and onStopLoading unregisters
 * it. Each load reads the store synchronously, so cancel has no running work to stop and reset has
 * nothing to release.
 */
package com.ixdaza.data.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixdaza.data.model.TzListItem;
import com.ixdaza.data.stores.StarredStore;
import com.ixdaza.system.L;

import java.util.List;

/** Список всех элементов, отмеченных ЗВЕЗДОЙ */
public class StarredListLoader extends Loader<List<TzListItem>>
{
	private static final String TAG = "StarredListLoader";

	private StarredStore.Listener listener = new StarredStore.Listener()
	{
		@Override
		public void onDataChanged()
		{
			// Reloads straight away via forceLoad; the listener is attached only between start and
			// stop.
			forceLoad();
		}
	};

	public StarredListLoader(Context context)
	{
		super(context);
	}

	@Override
	protected void onStartLoading()
	{
		L.d(TAG, "onStartLoading " + this);
		StarredStore.addListener(listener);
		forceLoad();
	}

	@Override
	protected void onForceLoad()
	{
		L.d(TAG, "onForceLoad " + this);
		deliverResult(StarredStore.getItems());
	}

	@Override
	protected void onStopLoading()
	{
		L.d(TAG, "onStopLoading " + this);
		StarredStore.removeListener(listener);
	}

	@Override
	protected boolean onCancelLoad()
	{
		L.d(TAG, "onCancelLoad " + this);
		return false;
	}

	@Override
	protected void onReset()
	{
		L.d(TAG, "onReset " + this);
	}
}
