/*
 * Response holding a list of chats, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Chat;

import java.util.List;

public class ChatListResponse extends BaseResponse {

	private List<Chat> chats;

	public List<Chat> getChats() {
		return chats;
	}

}
