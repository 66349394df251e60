/*
 * Keeps, for each conversation id, the messages created on this device that the server has not yet
 * accepted, and uploads them. sendMessage builds a pending message, files it under the
 * conversation, notifies that conversation's listeners and starts the request. When the server
 * accepts, the local copy is removed and listeners get the server's message through onMessageSent.
 * When it fails, the message stays filed as SENDING_FAILED and resendMessage can retry it. Each
 * listener observes a single conversation id and is told only about that one.
 */
package com.ixdaza.data.stores;

import android.content.Context;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.data.model.Attachment;
import com.ixdaza.data.model.Message;
import com.ixdaza.data.model.response.MessageSendResponse;
import com.ixdaza.system.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Stores local representations of conversation messages that have not been uploaded from local device yet.
 * <p/>
 * Non-persistent.
 */
public class UnsentConversationMessagesStore {
    private static final String TAG = UnsentConversationMessagesStore.class.getSimpleName();

    /**
     * A conversation's list is created with its first message and stays in the map even after it
     * empties.
     */
    private static Map<String, List<Message>> MESSAGES_BY_CONVERSATION_ID = new HashMap<>();
    /**
     * Keyed by listener, so adding a listener again switches the conversation it observes.
     */
    private static Map<UnsentMessageStoreListener, String> LISTENERS = new HashMap<>();

    public static void sendMessage(Context ctx, final String toConversationId, String messageContent, List<Attachment> attachments) {
        Message localMessage = Message.newPendingInstance(UserStore.getUserId(ctx), messageContent, attachments);
        addMessage(toConversationId, localMessage);
        // Notifying before sending lets listeners show the pending message before the network
        // answers.
        notifyDataChanged(toConversationId);
        sendMessage(ctx, toConversationId, localMessage);
    }

    public static void resendMessage(Context ctx, String toConversationId, Message message) {
        // No second copy is stored; a failed message is still in its list, so resetting the state
        // is enough.
        message.setState(Message.MessageState.PENDING);
        notifyDataChanged(toConversationId);
        sendMessage(ctx, toConversationId, message);
    }

    private static void sendMessage(Context ctx, final String toConversationId, final Message localMessage) {
        final Context appCtx = ctx.getApplicationContext();
        List<Attachment> attachments = localMessage.getAttachments();
        // The request takes attachment ids rather than objects, copied here in list order.
        String[] attachmentIDs = new String[attachments.size()];

        int i = 0;
        for (Attachment attachment : attachments) {
            attachmentIDs[i] = attachment.getId();
            i++;
        }

        Api.TeamZeusService api = Api.getService(ctx);
        Call<MessageSendResponse> call = api.conversationMessageSend(toConversationId, localMessage.getContent(), attachmentIDs);
        Api.loadApiData(ctx, call, new Api.LoadDataCallback<MessageSendResponse>() {
            @Override
            public void onLoadDone(ApiResult<MessageSendResponse> result) {
                if (result.isOk()) {
                    onMessageSent(toConversationId, localMessage, result.getData().getMessage());
                } else {
                    ErrorHandler.handleApiError(appCtx, result.getApiError(), new Exception());
                    onMessageSendingFailed(toConversationId, localMessage);
                }
            }
        });
    }

    public static List<Message> getMessages(String conversationId) {
        List<Message> messages = MESSAGES_BY_CONVERSATION_ID.get(conversationId);
        // When a list exists, the store's live list is returned and reflects later changes. A
        // missing conversation gets a new empty list that the store does not keep.
        return messages == null ? new ArrayList<Message>() : messages;
    }

    public static void addListener(UnsentMessageStoreListener listener, String observedConversationId) {
        LISTENERS.put(listener, observedConversationId);
    }

    public static void removeListener(UnsentMessageStoreListener listener) {
        LISTENERS.remove(listener);
    }

    private static void addMessage(String toConversationId, Message localMessage) {
        List<Message> messages = MESSAGES_BY_CONVERSATION_ID.get(toConversationId);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(localMessage);
        MESSAGES_BY_CONVERSATION_ID.put(toConversationId, messages);
    }

    private static void removeMessage(String toConversationId, Message localMessage) {
        List<Message> messages = MESSAGES_BY_CONVERSATION_ID.get(toConversationId);
        if (messages != null) {
            // Removes the first stored element that equals the message.
            messages.remove(localMessage);
        }
    }

    private static void onMessageSent(String toConversationId, Message localMessage, Message remoteMessage) {
        removeMessage(toConversationId, localMessage);
        // On success, listeners receive onMessageSent with the server's message rather than
        // onDataChanged.
        notifyMessageSent(toConversationId, remoteMessage);
    }

    private static void onMessageSendingFailed(String toConversationId, Message failedLocalMessage) {
        failedLocalMessage.setState(Message.MessageState.SENDING_FAILED);
        notifyDataChanged(toConversationId);
    }


    private static void notifyDataChanged(String conversationId) {
        for (UnsentMessageStoreListener listener : LISTENERS.keySet()) {
            if (conversationId.equals(LISTENERS.get(listener))) {
                listener.onDataChanged();
            }
        }
    }

    private static void notifyMessageSent(String conversationId, Message remoteMessage) {
        for (UnsentMessageStoreListener listener : LISTENERS.keySet()) {
            if (conversationId.equals(LISTENERS.get(listener))) {
                listener.onMessageSent(remoteMessage);
            }
        }
    }
}
