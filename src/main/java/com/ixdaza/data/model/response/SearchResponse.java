/*
 * Search result grouped into SearchSection entries, plus the inherited status fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.SearchSection;

import java.util.List;

public class SearchResponse extends BaseResponse {

	private List<SearchSection> results;

	public List<SearchSection> getResults() {
		return results;
	}

}
