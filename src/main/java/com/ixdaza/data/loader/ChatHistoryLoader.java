/*
 * Adapts the history loader base class to a one-to-one chat: ChatHistoryStore answers for fetched
 * pages and UnsentChatMessagesStore for messages still waiting to be sent. Listener registration,
 * loading and unsent messages are scoped to mUserId, while the history and pagination read-backs
 * take no id and return whatever the store currently holds.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.stores.ChatHistoryStore;
import com.ixdaza.data.stores.UnsentChatMessagesStore;

import java.util.List;

public class ChatHistoryLoader extends BaseHistoryLoader
{
	private static final String TAG = ChatHistoryLoader.class.getName();

	private String mUserId;

	public ChatHistoryLoader(Context context, String userId, int paginationTake)
	{
		super(context);
		this.mUserId = userId;
		// paginationTake is an inherited field and is passed as the page size on each loadData
		// call.
		this.paginationTake = paginationTake;
	}

	@Override
	protected void registerListeners()
	{
		ChatHistoryStore.addListener(historyStoreListener, mUserId);
		UnsentChatMessagesStore.addListener(unsentMessageStoreListener, mUserId);
	}

	@Override
	protected void removeListeners()
	{
		ChatHistoryStore.removeListener(historyStoreListener);
		UnsentChatMessagesStore.removeListener(unsentMessageStoreListener);
	}

	@Override
	protected void loadData()
	{
		ChatHistoryStore.loadData(getContext(), mUserId, paginationTake);
	}

	@Override
	protected List<Message> getUnsentMessages()
	{
		return UnsentChatMessagesStore.getMessages(mUserId);
	}

	@Override
	protected List<Message> getMessages()
	{
		return ChatHistoryStore.getMessages();
	}

	@Override
	protected Pagination getLastPagination()
	{
		return ChatHistoryStore.getLastPagination();
	}
}
