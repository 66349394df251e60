/*
 * Message input for one conversation. It builds on BaseMessageSenderFragment and supplies the
 * conversation-specific parts: sending through UnsentConversationMessagesStore and an upload group
 * id. The conversation id comes from the arguments set by newInstance.
 */
package com.ixdaza.ui.conversation.history;

import android.os.Bundle;

import com.ixdaza.data.model.Attachment;
import com.ixdaza.data.stores.UnsentConversationMessagesStore;
import com.ixdaza.ui.common.fragment.BaseMessageSenderFragment;

import java.util.List;

public class ConversationMessageSenderFragment extends BaseMessageSenderFragment {

  private static final String TAG = "ConverstaionMessageSenderFragment";

  private static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";

  private String conversationId;

  public static ConversationMessageSenderFragment newInstance(String conversationId) {
    ConversationMessageSenderFragment fragment = new ConversationMessageSenderFragment();
    Bundle args = new Bundle();
    args.putString(ARG_CONVERSATION_ID, conversationId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();
    if (arguments != null) {
      conversationId = arguments.getString(ARG_CONVERSATION_ID);
    }
  }

  @Override
  protected void sendMessage(String messageContent, List<Attachment> attachments) {
    // Sending goes through the unsent-message store for this conversation, not straight to the
    // API.
    UnsentConversationMessagesStore.sendMessage(getContext(), conversationId, messageContent, attachments);
  }

  @Override
  protected String getUploadGroupId() {
    // Attachment uploads are grouped per conversation; for example, conversation id 42 gives
    // "Conversation-42".
    return "Conversation-" + conversationId;
  }
}
