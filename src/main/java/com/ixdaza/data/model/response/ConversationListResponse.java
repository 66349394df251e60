/*
 * Paged conversation list whose entries are TzListItem objects, with a pagination block and the
 * inherited status fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Pagination;
import com.ixdaza.data.model.TzListItem;

import java.util.List;

public class ConversationListResponse extends BaseResponse {

	private List<TzListItem> items;
	private Pagination pagination;

	public List<TzListItem> getItems() {
		return items;
	}

	public Pagination getPagination() {
		return pagination;
	}

}
