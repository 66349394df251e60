/*
 * Response holding a list of drafts, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Draft;

import java.util.List;

public class DraftListResponse extends BaseResponse {

	private List<Draft> drafts;

	public List<Draft> getDrafts() {
		return drafts;
	}

}
