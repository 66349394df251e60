/*
 * Chat history page: the message list, a pagination block, a read marker and an in-later flag,
 * plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.Pagination;

import java.util.List;

public class ChatHistoryResponse extends BaseResponse {

	/**
	 * ChatHistoryStore copies this value and inLater after each successful load.
	 */
	private int readTs;
	private boolean inLater;
	private List<Message> messages;
	private Pagination pagination;

	public int getReadTs() {
		return readTs;
	}

	public boolean isInLater() {
		return inLater;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public Pagination getPagination() {
		return pagination;
	}

}
