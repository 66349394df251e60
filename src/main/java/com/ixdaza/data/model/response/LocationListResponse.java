/*
 * Response holding a list of locations, plus the inherited ok and error fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Location;

import java.util.List;

public class LocationListResponse extends BaseResponse {

	private List<Location> locations;

	public List<Location> getLocations() {
		return locations;
	}

}
