/*
 * Shows a one-to-one chat with the user whose id arrives in the fragment arguments: the message
 * history, a status banner, a child sender fragment and a menu for the "later" flag. A
 * LoaderManager loader keyed by user id and page size delivers the history. Its callback fills the
 * adapter, hands pagination to a HistoryPaginator, enables the menu, cancels the chat notification
 * after a delay and reports the newest message as read. Scrolling back or pulling to refresh
 * restarts that same loader with a new take, and the paginator toggles the refresh layout and
 * progress bar around each load. UserStore changes redraw the title and banner while the view
 * exists.
 */
package com.ixdaza.ui.chat.history;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.BaseHistoryLoader;
import com.ixdaza.data.loader.ChatHistoryLoader;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.model.User;
import com.ixdaza.data.model.UserStatus;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.RecentAddResponse;
import com.ixdaza.data.stores.ChatHistoryStore;
import com.ixdaza.data.stores.UnsentChatMessagesStore;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.fcm.PushNotificationsUtils;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.Utils;
import com.ixdaza.ui.common.adapter.MessageRecyclerViewAdapter;
import com.ixdaza.ui.common.fragment.BaseMessageSenderFragment;
import com.ixdaza.ui.common.listener.HistoryRecycleViewPaginationOnScrollTrigger;
import com.ixdaza.ui.common.messages.HistoryMessageInteractionListener;
import com.ixdaza.ui.common.util.HistoryPaginator;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class ChatHistoryFragment extends Fragment {

	private static final String TAG = "ChatHistoryFragment";

	private static final String ARG_USER_ID = "ARG_USER_ID";
	private static final String ARG_LOADER_USER_ID = "ARG_LOADER_USER_ID";
	private static final String ARG_LOADER_PAGINATION_TAKE = "ARG_LOADER_PAGINATION_TAKE";

	/**
	 * Passed to the scroll trigger in configureRecyclerView along with the layout manager; it
	 * tunes when onLoadPrevious fires.
	 */
	private static final int PAGINATION_THRESHOLD = 5;

	/**
	 * Stays false until the first onLoadFinished, and onPrepareOptionsMenu enables the chat menu
	 * group from it, so the later actions cannot be used before history has arrived.
	 */
	boolean loaded = false;

	/**
	 * Null when the fragment has no arguments; it is still passed as-is to the stores, loader and
	 * API calls.
	 */
	@Nullable
	private String userId;

	private SwipyRefreshLayout swipyRefreshLayout;

	private ProgressBar progressBarLoading;

	private MessageRecyclerViewAdapter adapter;

	/**
	 * Chooses which of the two later menu items is visible; it is read from ChatHistoryStore after
	 * each load and set ahead of the server reply in markAsLater.
	 */
	private boolean inLater;

	/**
	 * The id goes into the arguments bundle rather than a field so it survives recreation;
	 * onCreate reads it back.
	 */
	public static ChatHistoryFragment newInstance(final String toUserId) {
		ChatHistoryFragment fragment = new ChatHistoryFragment();

		Bundle arguments = new Bundle();
		arguments.putString(ARG_USER_ID, toUserId);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Bundle arguments = getArguments();
		if (arguments != null) {
			userId = arguments.getString(ARG_USER_ID);
		}

		// Started in onCreate with initLoader, which reuses an existing loader with this id across
		// recreation instead of loading again.
		initHistoryLoader();

		// Only on a fresh start, so restoring after rotation does not repeat the recentAdd call;
		// the application context is captured because the reply may come after the fragment is
		// gone.
		if (savedInstanceState == null) {
			Call<RecentAddResponse> call = Api.getService(getContext()).recentAdd(RecentListItem.Type.CHAT, userId);
			final Context applicationContext = getContext().getApplicationContext();
			Api.loadApiData(getContext(), call, new Api.LoadDataCallback<RecentAddResponse>() {
				@Override
				public void onLoadDone(ApiResult<RecentAddResponse> result) {
					if (!result.isOk()) {
						ErrorHandler.handleApiError(applicationContext, result.getApiError(), true, new Exception());
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, container, false);

		configureSwipeRefresh(view);
		configureRecyclerView(view);
		configureLoadingPrevious(view);
		// These three views are fields declared further down; they must be set here because
		// onViewCreated calls setUserStatus, which writes to them.
		layoutChatStatusMessage = view.findViewById(R.id.layout_chat_status_message);
		viewUserStatus = view.findViewById(R.id.view_user_status);
		tvChatStatusMessage = (TextView)view.findViewById(R.id.tv_chat_status_message);

		// After a restore the child FragmentManager brings the sender fragment back itself, so
		// adding it again would create a second one.
		if (savedInstanceState == null) {
			addSendMessageFragment();
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here and removed in onDestroyView, because the listener updates the title and
		// banner views, which exist only between these two calls.
		UserStore.addListener(userDataListener);
		setTitle();
		setUserStatus();
		AnalyticsHelper.sendScreenName(getContext(), "chat.history");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_fragment_chat_history, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.setGroupEnabled(R.id.menu_group_fragment_chat_history, loaded);

		menu.findItem(R.id.action_chat_later).setVisible(!inLater);
		menu.findItem(R.id.action_chat_remove_from_later).setVisible(inLater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_chat_later:
				AnalyticsHelper.sendAction(getContext(), "chat.later");
				// The flag means "remove", so false adds the chat to later and true removes it.
				markAsLater(false);
				break;
			case R.id.action_chat_remove_from_later:
				AnalyticsHelper.sendAction(getContext(), "chat.removeFromLater");
				markAsLater(true);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onDestroyView() {
		UserStore.removeListener(userDataListener);
		super.onDestroyView();
	}

	private void setTitle() {
		User user = UserStore.getUser(userId);
		if (user != null) {
			getActivity().setTitle(user.getFullName());
		}
	}

	/**
	 * Builds the banner text from the status: ONLINE shows the formatted last activity time, or
	 * the full name when there is none, and the other three states use the name plus the user's
	 * extra info string. An unknown status is logged and leaves the banner as it was. The banner
	 * is only ever shown here, never hidden, and the status dot's background is tinted with the
	 * status color.
	 */
	private void setUserStatus() {
		UserStatus userStatus = UserStore.getUserStatus(userId);
		User user = UserStore.getUser(userId);
		if (user != null && userStatus != null) {
			String statusMessage = null;
			switch (userStatus.getStatus()) {
				case ONLINE:{
					Date lastActivity = userStatus.getLastActivity();
					if (lastActivity != null) {
						statusMessage = getString(
								R.string.chat_status_message_online_with_last_activity,
								Utils.formatDateTime(getContext(), lastActivity));
					} else {
						statusMessage = getString(R.string.chat_status_message_online, user.getFullName());
					}
					break;
				}
				case NOT_AVAILABLE:
					statusMessage = getString(
							R.string.chat_status_message_not_available,
							user.getFullName(), UserStore.getUsersAdditionalInfoAsString(getContext(), userId)
					);
					break;
				case VACATION:
					statusMessage = getString(
							R.string.chat_status_message_vacation,
							user.getFullName(), UserStore.getUsersAdditionalInfoAsString(getContext(), userId)
					);
					break;
				case OFFLINE:
					statusMessage = getString(
							R.string.chat_status_message_offline,
							user.getFullName(), UserStore.getUsersAdditionalInfoAsString(getContext(), userId)
					);
					break;
				default:
					L.e(TAG, "Unknown status: " + userStatus.getStatus(), new Exception());
					break;
			}
			if (statusMessage != null) {
				layoutChatStatusMessage.setVisibility(View.VISIBLE);
				viewUserStatus.getBackground().setColorFilter(
						userStatus.getStatusColor(getContext()), PorterDuff.Mode.SRC_ATOP);
				tvChatStatusMessage.setText(statusMessage);
			}
		} else {
			// If either lookup is missing, the banner is left unchanged and a warning is logged
			// for each missing value.
			if (user == null) {
				L.w(TAG, "User is null", new Exception());
			}
			if (userStatus == null) {
				L.w(TAG, "UserStatus is null", new Exception());
			}
		}
	}

	private View layoutChatStatusMessage;
	private View viewUserStatus;
	private TextView tvChatStatusMessage;

	private void configureLoadingPrevious(final View view) {
		progressBarLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
	}

	private void configureSwipeRefresh(View view) {
		swipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
		swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Clearing the pagination first and restarting with the default take returns the
				// list to the first page size. Reloading user statuses lets userDataListener
				// refresh the banner.
				paginator.setPagination(null);
				resetHistoryLoader(HistoryPaginator.PAGINATION_TAKE);
				UserStore.loadUserStatuses(getContext(), false);
			}
		});
		swipyRefreshLayout.setColorSchemeResources(R.color.colorAccent);
	}

	private void configureRecyclerView(View view) {
		Context context = view.getContext();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setReverseLayout(false);

		RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
		mRecyclerView.setLayoutManager(linearLayoutManager);

		adapter = new MessageRecyclerViewAdapter(getContext(), messageInteractionListener, getChildFragmentManager());
		mRecyclerView.setAdapter(adapter);

		// Only reaching older messages triggers loading; onLoadNext is left empty, so scrolling
		// the other way never loads.
		mRecyclerView.addOnScrollListener(new HistoryRecycleViewPaginationOnScrollTrigger(PAGINATION_THRESHOLD, linearLayoutManager) {
			@Override
			public void onLoadPrevious() {
				paginator.loadNext();
			}

			@Override
			public void onLoadNext() {

			}
		});

	}

	private void addSendMessageFragment() {
		final BaseMessageSenderFragment mMessageSenderFragment =
				ChatMessageSenderFragment.newInstance(userId);

		FragmentManager fragmentManager = getChildFragmentManager();
		fragmentManager.beginTransaction()
				.add(R.id.layout_message_sender, mMessageSenderFragment)
				.commit();
	}

	private void initHistoryLoader() {
		Bundle args = getHistoryLoaderArgs(userId, HistoryPaginator.PAGINATION_TAKE);
		getLoaderManager().initLoader(R.id.loader_chats_history, args, historyLoaderCallbacks);
	}

	/**
	 * Unlike initLoader, restartLoader drops the current loader and builds a new one from the new
	 * arguments. Every page load therefore fetches the whole history again with the larger take,
	 * and setItems replaces the adapter contents.
	 */
	private void resetHistoryLoader(int paginationTake) {
		Bundle args = getHistoryLoaderArgs(userId, paginationTake);
		getLoaderManager().restartLoader(R.id.loader_chats_history, args, historyLoaderCallbacks);
	}

	private Bundle getHistoryLoaderArgs(final String userId, final int paginationTake) {
		Bundle args = new Bundle();
		args.putString(ARG_LOADER_USER_ID, userId);
		args.putInt(ARG_LOADER_PAGINATION_TAKE, paginationTake);
		return args;
	}

	private LoaderManager.LoaderCallbacks<BaseHistoryLoader.HistoryBundle> historyLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseHistoryLoader.HistoryBundle>() {

		@Override
		public Loader<BaseHistoryLoader.HistoryBundle> onCreateLoader(int id, Bundle args) {
			// Reads back the two values packed by getHistoryLoaderArgs; those keys are the only
			// link between the fragment and the loader it gets.
			final String userId = args.getString(ARG_LOADER_USER_ID);
			int paginationTake = args.getInt(ARG_LOADER_PAGINATION_TAKE);
			return new ChatHistoryLoader(getContext(), userId, paginationTake);
		}

		@Override
		public void onLoadFinished(Loader<BaseHistoryLoader.HistoryBundle> loader,
								   BaseHistoryLoader.HistoryBundle data) {
			List<BaseHistoryLoader.HistoryItem> items = data.getItems();
			// Sorting in natural order and then reversing puts the greatest item at index 0, which
			// the read-marking below treats as the latest message.
			Collections.sort(items);
			Collections.reverse(items);
			adapter.setItems(items);
			paginator.setPagination(data.getPagination());
			loaded = true;
			inLater = ChatHistoryStore.getLastInLater();
			// Makes onPrepareOptionsMenu run again with the new loaded and inLater values, which
			// enables the group and picks the visible later item.
			getActivity().supportInvalidateOptionsMenu();

			// clear last notification delayed
			final Context context = getContext().getApplicationContext();
			// Runs five seconds later with the application context, so it does not depend on the
			// fragment still being attached when it fires.
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					PushNotificationsUtils.cancelInboxNotification(context, PushNotificationsUtils.NotificationType.CHAT_MESSAGE, userId);
				}
			}, 5000);

			// mark as read if unread
			if (items.size() > 0) {
				// Sends a read mark only when the newest timestamp is ahead of the stored one:
				// with last read 100 and newest 120, chatMarkAsRead(userId, 120) is sent; with
				// newest 100, nothing is sent.
				int lastMessageTs = items.get(0).getMessage().getTs();
				if (lastMessageTs > ChatHistoryStore.getLastReadTs()) {
					Call<BaseResponse> call = Api.getService(getContext()).chatMarkAsRead(userId, lastMessageTs);
					Api.loadApiData(getContext(), call, new Api.LoadDataCallback<BaseResponse>() {
						@Override
						public void onLoadDone(ApiResult<BaseResponse> apiResult) {
							if (!apiResult.isOk()) {
								ErrorHandler.handleApiError(context, apiResult.getApiError(), new Exception());
							}
						}
					});
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<BaseHistoryLoader.HistoryBundle> loader) {
		}
	};

	/**
	 * onLoadNext restarts the loader with the take the paginator supplies, turns off
	 * pull-to-refresh and shows the progress bar. onNewPaginationSet undoes all three, so the two
	 * calls bracket each page load.
	 */
	private HistoryPaginator paginator = new HistoryPaginator() {
		@Override
		public void onLoadNext(int paginationTake) {
			resetHistoryLoader(paginationTake);
			swipyRefreshLayout.setEnabled(false);
			progressBarLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onNewPaginationSet(Pagination pagination) {
			swipyRefreshLayout.setRefreshing(false);
			swipyRefreshLayout.setEnabled(true);
			progressBarLoading.setVisibility(View.GONE);
		}
	};

	/**
	 * Item clicks do nothing. The other actions pass the chat's userId to the stores; avatar
	 * clicks instead use the id of the user attached to the tapped message.
	 */
	HistoryMessageInteractionListener messageInteractionListener = new HistoryMessageInteractionListener() {
		@Override
		public void onItemClicked(BaseHistoryLoader.HistoryItem item) {

		}

		@Override
		public void onAvatarClicked(BaseHistoryLoader.HistoryItem item) {
			ContactsSyncUtils.showUserInAndroidContacts(getContext(), getChildFragmentManager(), item.getUser().getId());
		}

		@Override
		public void onResendClicked(BaseHistoryLoader.HistoryItem item) {
			UnsentChatMessagesStore.resendMessage(getContext(), userId, item.getMessage());
		}

		@Override
		public void onLikeClicked(BaseHistoryLoader.HistoryItem item) {
			AnalyticsHelper.sendAction(getContext(), "message.like");
			ChatHistoryStore.likeMessage(getContext(), item.getMessage().getId(), userId);
		}
	};

	/**
	 * Called by UserStore when user data changes; it redraws both the title and the status banner
	 * from the store.
	 */
	private UserStore.UserDataListener userDataListener = new UserStore.UserDataListener() {
		@Override
		public void onDataChanged() {
			setTitle();
			setUserStatus();
		}
	};

	/**
	 * The flag and menu change before the server answers, so the menu flips at once. Only a
	 * successful reply refreshes ChatHistoryStore; a failure goes to the error handler. The single
	 * user id is wrapped in a one-element array for the later endpoints.
	 */
	private void markAsLater(boolean remove) {
		inLater = !remove;
		getActivity().supportInvalidateOptionsMenu();

		final Context applicationContext = getContext().getApplicationContext();
		Call<BaseResponse> call = remove
				? Api.getService(applicationContext).laterRemove(null, new String[]{userId})
				: Api.getService(applicationContext).laterAdd(null, new String[]{userId});
		Api.loadApiData(applicationContext, call, new Api.LoadDataCallback<BaseResponse>() {
			@Override
			public void onLoadDone(ApiResult<BaseResponse> apiResult) {
				if (apiResult.isOk()) {
					ChatHistoryStore.refreshDataIfListening(applicationContext);
				} else {
					ErrorHandler.handleApiError(applicationContext, apiResult.getApiError(), new Exception());
				}
			}
		});
	}

}
