/*
 * Response holding a list of TzListItem entries, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.TzListItem;

import java.util.List;

public class LaterListResponse extends BaseResponse {

	private List<TzListItem> items;

	public List<TzListItem> getItems() {
		return items;
	}

}
