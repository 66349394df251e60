/*
 * Abstract click callbacks that MessageViewHolder calls with the history item it currently holds,
 * for the avatar, resend button, whole row and like button.
 */
package com.ixdaza.ui.common.messages;

import com.ixdaza.data.loader.BaseHistoryLoader;

/**
 * Callbacks for actions performed on a history item.
 *
 */
public abstract class HistoryMessageInteractionListener {

	public abstract void onAvatarClicked(BaseHistoryLoader.HistoryItem historyItem);

	public abstract void onResendClicked(BaseHistoryLoader.HistoryItem historyItem);

	public abstract void onItemClicked(BaseHistoryLoader.HistoryItem historyItem);

	public abstract void onLikeClicked(BaseHistoryLoader.HistoryItem historyItem);
}
