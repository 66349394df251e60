/*
 * Session check result that carries the shared status fields, plus a user record with id, team id
 * and device id.
 */
package com.ixdaza.data.model.response;

public class AuthTestResponse extends BaseResponse {

	private User user;

	public User getUser() {
		return user;
	}

	/**
	 * Non-static inner class, so each User instance belongs to an enclosing response.
	 */
	public class User {
		private String id;
		private String teamId;
		private String deviceId;

		public String getId() {
			return id;
		}

		public String getTeamId() {
			return teamId;
		}

		public String getDeviceId() {
			return deviceId;
		}
	}

}
