/*
 * Shows one conversation's message history and lets the user act on that conversation from the
 * options menu. On creation it reads the conversation id from its arguments, starts a history
 * loader keyed by that id and, on first creation only, reports the conversation as recently
 * opened. Each load result fills the adapter, updates the paginator and reloads the conversation
 * from ConversationHistoryStore; that sets the flags the menu and the sender, archived and
 * announcement views depend on. Scrolling near the top end of the list or swiping to refresh
 * restarts the same loader with a new page size, and the paginator shows or hides the loading
 * state around each reload. Menu actions update the local flags first, refresh the menu, then call
 * the API or store.
 */
package com.ixdaza.ui.conversation.history;

import android.content.Context;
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

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ixdaza.R;
import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.loader.BaseHistoryLoader;
import com.ixdaza.data.loader.ConversationHistoryLoader;
import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.RecentListItem;
import com.ixdaza.data.model.response.BaseResponse;
import com.ixdaza.data.model.response.RecentAddResponse;
import com.ixdaza.data.stores.ConversationHistoryStore;
import com.ixdaza.data.stores.UnsentConversationMessagesStore;
import com.ixdaza.fcm.PushNotificationsUtils;
import com.ixdaza.sync.contacts.ContactsSyncUtils;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.ui.common.adapter.MessageRecyclerViewAdapter;
import com.ixdaza.ui.common.listener.HistoryRecycleViewPaginationOnScrollTrigger;
import com.ixdaza.ui.common.messages.HistoryMessageInteractionListener;
import com.ixdaza.ui.common.util.HistoryPaginator;
import com.ixdaza.ui.conversation.ConversationInfoFragment;
import com.ixdaza.ui.main.MainActivity;
import com.ixdaza.ui.member.ConversationMemberListFragment;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class ConversationHistoryFragment extends Fragment {

  private static final String TAG = "ConversationHistoryFragment";

  /**
   * Passed to the scroll trigger as the number of items from the list end at which an older page
   * is requested.
   */
  private static final int PAGINATION_THRESHOLD = 5;

  /**
   * Fragment argument key for the conversation id; the two ARG_LOADER keys below belong to the
   * loader's own bundle, built in getHistoryLoaderArgs.
   */
  private static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";
  private static final String ARG_LOADER_CONVERSATION_ID = "ARG_LOADER_CONVERSATION_ID";
  private static final String ARG_LOADER_PAGINATION_TAKE = "ARG_LOADER_PAGINATION_TAKE";

  private SwipyRefreshLayout swipeContainer;
  private RecyclerView recyclerView;
  private MessageRecyclerViewAdapter adapter;
  private ProgressBar loadingIndicator;
  private View layoutMessageSender;
  private View viewConversationIsArchived;
  private View viewConversationIsAnnouncement;

  private String conversationId;
  /**
   * Stays null until the first load finishes with a conversation in ConversationHistoryStore, and
   * the menu group stays disabled until then.
   */
  private Conversation conversation;
  /**
   * These flags are copied from the conversation in onLoadFinished and changed early by the menu
   * actions; onPrepareOptionsMenu reads them to choose which items are visible.
   */
  private boolean inLater;
  private boolean isArchived;
  private boolean isAnnouncement;
  private boolean unreadLastMessage;
  /**
   * Timestamp of the newest loaded message; mark-as-read requests send it as the read position.
   */
  private int lastMessageTs;

  /**
   * Use this factory instead of the constructor so the id is kept in the arguments bundle, which
   * the system restores when it recreates the fragment.
   */
  public static ConversationHistoryFragment newInstance(String conversationId) {
    ConversationHistoryFragment fragment = new ConversationHistoryFragment();
    Bundle args = new Bundle();
    args.putString(ARG_CONVERSATION_ID, conversationId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    if (arguments != null) {
      conversationId = arguments.getString(ARG_CONVERSATION_ID);
    }

    //initalise history loader
    initHistoryLoader();

    // Only on first creation, so recreating the fragment after a rotation does not send the
    // recent-add request again.
    if (savedInstanceState == null) {
      Call<RecentAddResponse> call = Api.getService(getContext()).recentAdd(RecentListItem.Type.CONVERSATION, conversationId);
      // The application context is captured so the error callback does not depend on the fragment
      // still being attached when the response arrives.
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
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_history, container, false);
    setTitle(getString(R.string.conversation_title));

    //configure swipe-refresh
    configureSwipeRefresh(view);

    //configure history list view
    configureRecyclerView(view);

    //configure set previous loading indicator
    configureLoadingPrevious(view);

    layoutMessageSender = view.findViewById(R.id.layout_message_sender);
    // Kept hidden until the first load shows whether the conversation is an announcement, which
    // has no sender.
    layoutMessageSender.setVisibility(View.GONE);
    viewConversationIsArchived = view.findViewById(R.id.tv_conversation_is_archived);
    viewConversationIsAnnouncement = view.findViewById(R.id.tv_conversation_is_announcement);

    // After recreation the child fragment manager restores the sender fragment by itself; adding
    // it again would put a second one in the container.
    if (savedInstanceState == null) {
      addSendMessageFragment();
    }

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    AnalyticsHelper.sendScreenName(getContext(), "conversation.history");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.menu_fragment_conversation_history, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    //enable options only once the conversation is loaded
    menu.setGroupEnabled(R.id.menu_group_fragment_conversation_history, conversation != null);

    //show "mark as read" if announcement has unread last message
    MenuItem itemMarkAsRead = menu.findItem(R.id.action_conversation_mark_as_read);
    // Announcements are not marked read automatically in onLoadFinished, so the manual action is
    // offered only for them.
    itemMarkAsRead.setVisible(isAnnouncement && unreadLastMessage);

    //show "remove from later" if conversation is in later
    MenuItem itemRemoveFromLater = menu.findItem(R.id.action_conversation_remove_from_later);
    itemRemoveFromLater.setVisible(inLater);

    //show "mark as later" if conversation is not in later
    MenuItem itemLater = menu.findItem(R.id.action_conversation_later);
    itemLater.setVisible(!inLater);

    //show "add to archive" only if not announcement nor already in archive
    MenuItem itemArchive = menu.findItem(R.id.action_conversation_archive);
    itemArchive.setVisible(!isAnnouncement && !isArchived);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = true;

    switch (item.getItemId()) {
      case R.id.action_conversation_mark_as_read:
        AnalyticsHelper.sendAction(getContext(), "conversation.markAsRead");
        markAsRead();
        break;

      case R.id.action_conversation_later:
        AnalyticsHelper.sendAction(getContext(), "conversation.later");
        // The argument means remove: false adds the conversation to later, true removes it.
        markAsLater(false);
        break;

      case R.id.action_conversation_remove_from_later:
        AnalyticsHelper.sendAction(getContext(), "conversation.removeFromLater");
        markAsLater(true);
        break;

      case R.id.action_conversation_archive:
        AnalyticsHelper.sendAction(getContext(), "conversation.archive");
        archiveConversation();
        break;

      case R.id.action_conversation_members:
        AnalyticsHelper.sendAction(getContext(), "conversation.members");
        // Both dialogs get the current conversation, which is null before the first load; the menu
        // group is disabled until then.
        ConversationMemberListFragment.createAndShow(getChildFragmentManager(), conversation);
        break;

      case R.id.action_conversation_info:
        AnalyticsHelper.sendAction(getContext(), "conversation.info");
        ConversationInfoFragment.createAndShow(getChildFragmentManager(), conversation);
        break;

      default:
        processed = super.onOptionsItemSelected(item);
        break;
    }

    return processed;
  }

  private void setTitle(String title) {
    // The host activity must be a MainActivity, or this cast throws ClassCastException.
    MainActivity activity = (MainActivity) getActivity();
    activity.setTitle(title);
  }

  private void configureLoadingPrevious(View view) {
    loadingIndicator = (ProgressBar) view.findViewById(R.id.pb_loading);
  }

  private void configureSwipeRefresh(View view) {
    swipeContainer = (SwipyRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
    swipeContainer.setOnRefreshListener(
        new SwipyRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // Clearing the pagination and restarting with the default page size reloads the
            // history from the newest page.
            paginator.setPagination(null);
            resetHistoryLoader(HistoryPaginator.PAGINATION_TAKE);
          }
        });
    swipeContainer.setColorSchemeResources(R.color.colorAccent);
  }

  private void configureRecyclerView(View view) {
    Context context = view.getContext();
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    layoutManager.setReverseLayout(false);

    recyclerView = (RecyclerView) view.findViewById(R.id.list);
    recyclerView.setLayoutManager(layoutManager);

    //inject adapter
    adapter = new MessageRecyclerViewAdapter(getContext(), messageInteractionListener, getChildFragmentManager());
    recyclerView.setAdapter(adapter);
    // Only scrolling toward older messages loads more. The paginator's onLoadNext callback below
    // restarts the loader with the take it asks for, and onLoadNext here does nothing.
    recyclerView.addOnScrollListener(new HistoryRecycleViewPaginationOnScrollTrigger(PAGINATION_THRESHOLD, layoutManager) {
      @Override
      public void onLoadPrevious() {
        paginator.loadNext();
      }

      @Override
      public void onLoadNext() {
        ;
      }
    });
  }

  private void addSendMessageFragment() {
    ConversationMessageSenderFragment messageSenderFragment = ConversationMessageSenderFragment.newInstance(conversationId);
    FragmentManager fragmentManager = getChildFragmentManager();
    fragmentManager
        .beginTransaction()
        .add(R.id.layout_message_sender, messageSenderFragment)
        .commit();
  }

  private void initHistoryLoader() {
    Bundle args = getHistoryLoaderArgs(HistoryPaginator.PAGINATION_TAKE);
    // initLoader reuses an existing loader with this id, for example after a rotation, so data
    // already loaded is delivered again without a new request.
    getLoaderManager().initLoader(R.id.loader_chats_history, args, mHistoryLoaderCallbacks);
  }

  private void resetHistoryLoader(int take) {
    Bundle args = getHistoryLoaderArgs(take);
    // restartLoader drops the current loader with this id and builds a new one from the new args,
    // so each page-size change triggers a full reload.
    getLoaderManager().restartLoader(R.id.loader_chats_history, args, mHistoryLoaderCallbacks);
  }

  private Bundle getHistoryLoaderArgs(int take) {
    Bundle args = new Bundle();
    args.putString(ARG_LOADER_CONVERSATION_ID, conversationId);
    args.putInt(ARG_LOADER_PAGINATION_TAKE, take);

    return args;
  }

  /**
   * Loader callbacks. onCreateLoader builds a ConversationHistoryLoader from the args bundle, and
   * onLoadFinished applies the result to the list, the menu, the views and the server read state.
   */
  private LoaderManager.LoaderCallbacks<BaseHistoryLoader.HistoryBundle> mHistoryLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseHistoryLoader.HistoryBundle>() {
    @Override
    public Loader<BaseHistoryLoader.HistoryBundle> onCreateLoader(int id, Bundle args) {
      String conversationId = args.getString(ARG_LOADER_CONVERSATION_ID);
      int take = args.getInt(ARG_LOADER_PAGINATION_TAKE);

      return new ConversationHistoryLoader(getContext(), conversationId, take);
    }

    @Override
    public void onLoadFinished(Loader<BaseHistoryLoader.HistoryBundle> loader, BaseHistoryLoader.HistoryBundle loaded) {
      List<BaseHistoryLoader.HistoryItem> items = loaded.getItems();
      if (items == null) {
        L.w(TAG, "items==null", new Exception());
      }
      // Sorting and then reversing gives the reverse of HistoryItem's natural order, and index 0
      // is then used as the last message.
      Collections.sort(items);
      Collections.reverse(items);

      adapter.setItems(items);
      paginator.setPagination(loaded.getPagination());

      //check for "mark as read"
      conversation = ConversationHistoryStore.getLastConversation();
      if (conversation != null) {
        if (!items.isEmpty()) {
          lastMessageTs = items.get(0).getMessage().getTs();
          // For example, a newest message with ts 1500 and a stored last-read ts of 1200 gives
          // unread true. Equal values count as read.
          unreadLastMessage = lastMessageTs > ConversationHistoryStore.getLastReadTs();
        } else {
          L.w(TAG, "empty items", new Exception());
          unreadLastMessage = false;
        }
        inLater = conversation.isInLater();
        // Assumes the conversation always has a non-null status.
        isArchived = conversation.getStatus().equals(Conversation.Status.ARCHIVED);
        isAnnouncement = conversation.isAnnouncement();

        // Rebuilds the options menu so onPrepareOptionsMenu picks up the flags set here.
        getActivity().supportInvalidateOptionsMenu();
        setTitle(conversation.getSubject());

        layoutMessageSender.setVisibility(isAnnouncement ? View.GONE : View.VISIBLE);
        viewConversationIsArchived.setVisibility(isArchived ? View.VISIBLE : View.GONE);
        viewConversationIsAnnouncement.setVisibility(isAnnouncement ? View.VISIBLE : View.GONE);

        //clear user notification
        final Context applicationContext = getContext().getApplicationContext();
        // Cancels this conversation's notification 5000 ms after the load, using the captured
        // application context.
        getView().postDelayed(new Runnable() {
          @Override
          public void run() {
            PushNotificationsUtils.cancelInboxNotification(applicationContext, PushNotificationsUtils.NotificationType.CONVERSATION_MESSAGE, conversationId);
          }
        }, 5000);

        //send mark-as-read
        if (!conversation.isAnnouncement() && items.size() > 0 && unreadLastMessage) {
          Call<BaseResponse> call = Api.getService(getContext()).conversationMarkAsRead(conversationId, lastMessageTs);
          Api.loadApiData(getContext(), call, new Api.LoadDataCallback<BaseResponse>() {
            @Override
            public void onLoadDone(ApiResult<BaseResponse> result) {
              if (!result.isOk()) {
                ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
              }
            }
          });
        }
      } else {
        L.w(TAG, "Conversation is null", new Exception());
      }
    }

    @Override
    public void onLoaderReset(Loader<BaseHistoryLoader.HistoryBundle> loader) {
      //do nothing
    }
  };

  /**
   * Ties pagination to the loader. A request for more history restarts the loader and shows the
   * loading state, and a new pagination clears that state.
   */
  private HistoryPaginator paginator = new HistoryPaginator() {
    @Override
    public void onLoadNext(int take) {
      resetHistoryLoader(take);

      // Swipe refresh is disabled while an older page loads, so a refresh and a page load do not
      // restart the same loader at once.
      swipeContainer.setEnabled(false);
      loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewPaginationSet(Pagination pagination) {
      // Undoes both loading states: the swipe spinner started by a refresh and the indicator shown
      // by onLoadNext.
      swipeContainer.setRefreshing(false);
      swipeContainer.setEnabled(true);
      loadingIndicator.setVisibility(View.GONE);
    }
  };

  /**
   * Row callbacks from the adapter. Avatar, resend and like go to other helpers, and item clicks
   * do nothing.
   */
  private HistoryMessageInteractionListener messageInteractionListener = new HistoryMessageInteractionListener() {
    @Override
    public void onItemClicked(BaseHistoryLoader.HistoryItem item) {
    }

    @Override
    public void onAvatarClicked(BaseHistoryLoader.HistoryItem item) {
      ContactsSyncUtils.showUserInAndroidContacts(getContext(), getChildFragmentManager(), item.getUser().getId());
    }

    @Override
    public void onResendClicked(BaseHistoryLoader.HistoryItem item) {
      // Resending goes through the unsent-message store with this fragment's conversation id.
      UnsentConversationMessagesStore.resendMessage(getContext(), conversationId, item.getMessage());
    }

    @Override
    public void onLikeClicked(BaseHistoryLoader.HistoryItem item) {
      AnalyticsHelper.sendAction(getContext(), "message.like");
      ConversationHistoryStore.likeMessage(getContext(), item.getMessage().getId(), conversationId);
    }
  };

  private void markAsRead() {
    // The flag is cleared before the request so the menu hides the item at once. It is not set
    // back if the request fails.
    unreadLastMessage = false;
    getActivity().supportInvalidateOptionsMenu();

    final Context applicationContext = getContext().getApplicationContext();

    // Uses lastMessageTs from the latest load, so if nothing has loaded yet the field's default 0
    // is sent.
    Call<BaseResponse> call = Api.getService(applicationContext).conversationMarkAsRead(conversationId, lastMessageTs);
    Api.loadApiData(applicationContext, call, new Api.LoadDataCallback<BaseResponse>() {
      @Override
      public void onLoadDone(ApiResult<BaseResponse> result) {
        if (result.isOk()) {
          // On success the store reloads its data, which can feed back into this fragment through
          // the loader.
          ConversationHistoryStore.refreshDataIfListening(applicationContext);
        } else {
          ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
        }
      }
    });
  }

  private void markAsLater(boolean remove) {
    // Optimistic update: the menu switches between later and remove-from-later before the server
    // answers.
    inLater = !remove;
    getActivity().supportInvalidateOptionsMenu();

    final Context applicationContext = getContext().getApplicationContext();

    // Both endpoints take an array of ids; this fragment always sends a single id, and null as the
    // second argument.
    Call<BaseResponse> call = remove ? Api.getService(applicationContext).laterRemove(new String[]{conversationId}, null) : Api.getService(applicationContext).laterAdd(new String[]{conversationId}, null);
    Api.loadApiData(applicationContext, call, new Api.LoadDataCallback<BaseResponse>() {
      @Override
      public void onLoadDone(ApiResult<BaseResponse> result) {
        if (result.isOk()) {
          ConversationHistoryStore.refreshDataIfListening(applicationContext);
        } else {
          ErrorHandler.handleApiError(applicationContext, result.getApiError(), new Exception());
        }
      }
    });
  }

  private void archiveConversation() {
    String message = getString(R.string.conversation_archive_question);
    // The archive happens only after the user confirms in the yes/no dialog.
    SimpleAlertDialog.showYesNoDialog(getContext(), message, new Runnable() {
      @Override
      public void run() {
        // Marks the conversation archived locally so the archive item is hidden at once, then
        // leaves the server update to the store.
        isArchived = true;
        getActivity().supportInvalidateOptionsMenu();
        ConversationHistoryStore.archiveConversation(getContext(), conversationId);
      }
    });
  }

  /**
   * Null until the first load has found a conversation in the store.
   */
  @Nullable
  public Conversation getConversation() {
    return conversation;
  }
}
