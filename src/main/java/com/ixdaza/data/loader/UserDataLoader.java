/*
 * Delivers active users from UserStore whose full name contains the filter text, ignoring case and
 * diacritics and leaving out the user whose id matches UserStore.getUserId. Start registers the
 * listener and loads at once, and stop unregisters it. Store changes go through onContentChanged,
 * so they reload only while the loader is started.
 */
package com.ixdaza.data.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixdaza.data.model.User;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.L;
import com.ixdaza.system.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserDataLoader extends Loader<List<User>>
{
	private static final String TAG = "UserDataLoader";
	private String filter;
	private UserStore.UserDataListener mUserDataListener = new UserStore.UserDataListener()
	{
		@Override
		public void onDataChanged()
		{
			UserDataLoader.this.onContentChanged();
		}
	};

	public UserDataLoader(Context context, String filter)
	{
		super(context);
		this.filter = filter;
	}

	/** Начало загрузки */
	@Override
	protected void onStartLoading()
	{
		L.d(TAG, "onStartLoading");
		UserStore.addListener(mUserDataListener);
		forceLoad();
	}

	/** Загрузка */
	@Override
	protected void onForceLoad()
	{
		L.d(TAG, "onForceLoad");

		List<User> data = UserStore.getActiveSortedUsers();
		String myUserId = UserStore.getUserId(getContext());
		// filter must not be null; both sides are lowercased and run through removeDiacritics, so
		// for example "ana" matches a full name "Ana María".
		String filteredQuery = Utils.removeDiacritics(filter.toLowerCase());

		List<User> list = new ArrayList<>();
		for (User user : data)
		{
			String checkString = Utils.removeDiacritics(user.getFullName().toLowerCase());
			// Each kept user must match the filter, differ from myUserId and be active; the result
			// keeps the order of getActiveSortedUsers.
			if (checkString.contains(filteredQuery) && !user.getId().equals(myUserId) && user.isActive())
			{
				list.add(user);
			}
		}
		deliverResult(list);
	}

	/** Остановка загрузки */
	@Override
	protected void onStopLoading()
	{
		L.d(TAG, "onStopLoading");
		UserStore.removeListener(mUserDataListener);
	}

	/** Подтверждение отмены загрузки */
	@Override
	protected boolean onCancelLoad()
	{
		L.d(TAG, "onCancelLoad");
		return false;
	}

	/** Полный сброс лоадера */
	@Override
	protected void onReset()
	{
		L.d(TAG, "onReset");
	}
}
