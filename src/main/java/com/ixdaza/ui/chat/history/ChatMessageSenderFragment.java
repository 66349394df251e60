/*
 * Chat-specific message input built on BaseMessageSenderFragment. It reads the chat partner's id
 * from its arguments and uses it twice. It is the recipient when the base fragment calls
 * sendMessage, which hands the message to UnsentChatMessagesStore, and it names the upload group
 * for attachments.
 */
package com.ixdaza.ui.chat.history;

import android.os.Bundle;

import com.ixdaza.data.model.Attachment;
import com.ixdaza.data.stores.UnsentChatMessagesStore;
import com.ixdaza.ui.common.fragment.BaseMessageSenderFragment;

import java.util.List;

/**
 * Message input for the chat with one user. It passes messages to UnsentChatMessagesStore rather
 * than sending them directly.
 */
public class ChatMessageSenderFragment extends BaseMessageSenderFragment {

  private static final String TAG = "ChatMessageSenderFragment";

  private static final String ARG_USER_ID = "ARG_USER_ID";

  private String userId;

  /**
   * The id travels in the arguments, so it survives the fragment being recreated. onCreate reads
   * it back.
   */
  public static ChatMessageSenderFragment newInstance(String userId) {
    ChatMessageSenderFragment fragment = new ChatMessageSenderFragment();
    Bundle args = new Bundle();
    args.putString(ARG_USER_ID, userId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    // Without arguments userId stays null, and both overrides pass that on; the group id becomes
    // "Chat-null".
    if (arguments != null) {
      userId = arguments.getString(ARG_USER_ID);
    }
  }

  @Override
  protected void sendMessage(String messageContent, List<Attachment> attachments) {
    // The message goes through the unsent store, which ChatHistoryLoader watches for this user
    // and ChatHistoryFragment also uses for resending.
    UnsentChatMessagesStore.sendMessage(getContext(), userId, messageContent, attachments);
  }

  @Override
  protected String getUploadGroupId() {
    // Groups uploads by chat partner, e.g. id "abc" gives "Chat-abc". The prefix keeps them apart
    // from conversation groups, since the upload service keeps all groups in one map.
    return "Chat-" + userId;
  }
}
