/*
 * Response returning both the created conversation and a message, plus the inherited ok and error
 * fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Conversation;
import com.ixdaza.data.model.Message;

public class ConversationCreateResponse extends BaseResponse {

	private Conversation conversation;

	private Message message;

	public Conversation getConversation() {
		return conversation;
	}

	public Message getMessage() {
		return message;
	}

}
