/*
 * Callback receiving the id of a tapped user or group row.
 */
package com.ixdaza.ui.member;

public interface OnMemberInteractionListener {

	void onUserClicked(String userId);

	void onGroupClicked(String groupId);
}
