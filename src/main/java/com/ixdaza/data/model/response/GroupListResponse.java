/*
 * Response holding a list of groups, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Group;

import java.util.List;

public class GroupListResponse extends BaseResponse {

	private List<Group> groups;

	public List<Group> getGroups() {
		return groups;
	}

}
