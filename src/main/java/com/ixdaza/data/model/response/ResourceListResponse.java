/*
 * Response holding a list of resources, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Resource;

import java.util.List;

public class ResourceListResponse extends BaseResponse {

	private List<Resource> resources;

	public List<Resource> getResources() {
		return resources;
	}

}
