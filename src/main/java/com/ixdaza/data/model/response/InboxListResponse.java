/*
 * Inbox list of TzListItem entries with a separate item count, plus the inherited ok and error
 * fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.TzListItem;

import java.util.List;

/**
 * The item count is its own field, so it need not match the number of entries in items.
 */
public class InboxListResponse extends BaseResponse {

	private List<TzListItem> items;
	private int inboxItemsCount;

	public int getInboxItemsCount() {
		return inboxItemsCount;
	}

	public List<TzListItem> getItems() {
		return items;
	}

}
