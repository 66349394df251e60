/*
 * Adapts the history loader base class to a group conversation identified by conversationId.
 * ConversationHistoryStore answers for fetched pages and UnsentConversationMessagesStore for
 * messages not yet sent. It matches ChatHistoryLoader hook for hook, differing only in the stores
 * and the id used.
 */
package com.ixdaza.data.loader;

import android.content.Context;

import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.stores.ConversationHistoryStore;
import com.ixdaza.data.stores.UnsentConversationMessagesStore;

import java.util.List;

public class ConversationHistoryLoader extends BaseHistoryLoader
{
	private String conversationId;

	public ConversationHistoryLoader(Context context, String conversation, int paginationTake)
	{
		super(context);
		this.conversationId = conversation;
		// The conversation argument becomes the id that scopes listeners, loading and unsent
		// messages; paginationTake is inherited and sets the page size for loadData.
		this.paginationTake = paginationTake;
	}

	@Override
	protected void registerListeners()
	{
		ConversationHistoryStore.addListener(historyStoreListener, conversationId);
		UnsentConversationMessagesStore.addListener(unsentMessageStoreListener, conversationId);
	}

	@Override
	protected void removeListeners()
	{
		ConversationHistoryStore.removeListener(historyStoreListener);
		UnsentConversationMessagesStore.removeListener(unsentMessageStoreListener);
	}

	@Override
	protected void loadData()
	{
		ConversationHistoryStore.loadData(getContext(), conversationId, paginationTake);
	}

	@Override
	protected List<Message> getUnsentMessages()
	{
		return UnsentConversationMessagesStore.getMessages(conversationId);
	}

	@Override
	protected List<Message> getMessages()
	{
		return ConversationHistoryStore.getMessages();
	}

	@Override
	protected Pagination getLastPagination()
	{
		return ConversationHistoryStore.getLastPagination();
	}
}
