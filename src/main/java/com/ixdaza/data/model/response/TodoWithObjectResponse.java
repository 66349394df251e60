package com.ixdaza.data.model.response;

import com.ixdaza.data.model.TodoListItem;

public class TodoWithObjectResponse extends BaseResponse {

	private TodoListItem todo;

	public TodoListItem getTodo() {
		return todo;
	}

}
