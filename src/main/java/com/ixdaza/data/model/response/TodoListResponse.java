package com.ixdaza.data.model.response;

import com.ixdaza.data.model.TodoListItem;

import java.util.List;

public class TodoListResponse extends BaseResponse {

	private List<TodoListItem> todos;

	/**
	 * Returns the field itself, not a copy, so callers share the list.
	 */
	public List<TodoListItem> getTodos() {
		return todos;
	}

}
