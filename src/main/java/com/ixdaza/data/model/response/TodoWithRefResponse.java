package com.ixdaza.data.model.response;

public class TodoWithRefResponse extends BaseResponse {

	private String todo;

	public String getTodo() {
		return todo;
	}

}
