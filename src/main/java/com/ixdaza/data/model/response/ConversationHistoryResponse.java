/*
 * Conversation history page: the conversation itself, its messages, pagination and a read marker,
 * with the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;

import java.util.List;

public class ConversationHistoryResponse extends BaseResponse {

	private int readTs;
	/**
	 * ConversationHistoryStore keeps this object; its id is what a later refresh reloads.
	 */
	private Conversation conversation;
	private List<Message> messages;
	private Pagination pagination;

	public int getReadTs() {
		return readTs;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public Pagination getPagination() {
		return pagination;
	}

}
