package com.ixdaza.ui.common.listener;

import com.ixdaza.data.model.Event;
import com.ixdaza.data.model.TzListItem;

/**
 * Receives interactions with the items of a list fragment.
 */
public interface OnTzListFragmentInteractionListener {
  void onListFragmentInteraction(TzListItem tzListItem);

  void onMarkAsRead(TzListItem.Type type, String eventId, int position);

  void onUserThumbnailClicked(String userId);

  void onEventConfirm(String eventId, Event.ConfirmationState confirmationState);

  /**
   * Event ids and mention ids come in separate arrays, so one call can cover both kinds.
   */
  void onLater(String[] eventIds, String[] mentionIds);

  void onRemoveFromLater(String[] eventIds, String[] mentionIds);
}
