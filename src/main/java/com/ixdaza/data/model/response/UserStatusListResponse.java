/*
 * Response holding a list of UserStatus entries, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.UserStatus;

import java.util.List;

public class UserStatusListResponse extends BaseResponse {

	private List<UserStatus> users;

	public List<UserStatus> getUsers() {
		return users;
	}

}
