package com.ixdaza.ui.common.listener;

import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;

/**
 * Receives interactions with the items of a list fragment.
 */
public interface OnTzListFragmentInteractionListener {
  void onListFragmentInteraction(TzListItem tzListItem);

  void onMarkAsRead(TzListItem.Type type, String id, int timestamp);

  void onUserThumbnailClicked(String userId);

  void onEventConfirm(String eventId, Event.ConfirmationState confirmationState);

  /**
   * Conversation ids and user ids come in separate arrays, so one call can cover both kinds.
   */
  void onLater(String[] conversationIds, String[] userIds);

  void onRemoveFromLater(String[] conversationIds, String[] userIds);
}
