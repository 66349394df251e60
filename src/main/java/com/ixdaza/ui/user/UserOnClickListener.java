package com.ixdaza.ui.user;

/**
 * This interface allows any activity or fragment to be notified when a user is clicked.
 */
public interface UserOnClickListener {
    /**
     * image is true for an image tap (show contact) and false for a row tap (pick the user).
     */
    void onUserClicked(String userId, boolean image);
}
