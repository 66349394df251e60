/*
 * Response holding a list of users, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.User;

import java.util.List;

public class UserListResponse extends BaseResponse {

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}

}
