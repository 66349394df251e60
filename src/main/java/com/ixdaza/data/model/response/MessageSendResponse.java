/*
 * Response holding one Message, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Message;

public class MessageSendResponse extends BaseResponse {

	private Message message;

	public Message getMessage() {
		return message;
	}

}
