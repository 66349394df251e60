/*
 * Keeps, for each recipient user id, the chat messages created on this device that the server has
 * not yet accepted, and drives their upload. sendMessage creates a pending message, stores it,
 * notifies that user's listeners and then sends it. On success the local copy is dropped and
 * listeners receive the server's message through onMessageSent. On failure the message stays
 * listed as SENDING_FAILED, so resendMessage can retry it. Each listener is registered for one
 * user id and hears only about that user.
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
 * Stores local representations of chat messages that have not been uploaded from local device yet.
 * <p/>
 * Non-persistent.
 */
public class UnsentChatMessagesStore {
    /**
     * A user's list is created with their first message and is never removed, even once it is
     * empty.
     */
    private static Map<String, List<Message>> MESSAGES_BY_USER_ID = new HashMap<>();
    /**
     * Keyed by listener, so registering the same listener again replaces the user it observes.
     */
    private static Map<UnsentMessageStoreListener, String> LISTENERS = new HashMap<>();

    public static void sendMessage(Context ctx, final String toUserId, String messageContent, List<Attachment> attachments) {
        Message localMessage = Message.newPendingInstance(UserStore.getUserId(ctx), messageContent, attachments);
        addMessage(toUserId, localMessage);
        // Listeners are told before the request goes out, so the pending message can be shown at
        // once.
        notifyDataChanged(toUserId);
        sendMessage(ctx, toUserId, localMessage);
    }

    public static void resendMessage(Context ctx, String toUserId, Message message) {
        // The message is not added again; a failed message stays stored, so only its state is
        // reset here.
        message.setState(Message.MessageState.PENDING);
        notifyDataChanged(toUserId);
        sendMessage(ctx, toUserId, message);
    }

    private static void sendMessage(Context ctx, final String toUserId, final Message localMessage) {
        final Context appCtx = ctx.getApplicationContext();
        List<Attachment> attachments = localMessage.getAttachments();
        // Attachment ids are copied into an array in list order for the request.
        String[] attachmentIDs = new String[attachments.size()];

        int i = 0;
        for (Attachment attachment : attachments) {
            attachmentIDs[i] = attachment.getId();
            i++;
        }

        Api.TeamZeusService api = Api.getService(ctx);
        Call<MessageSendResponse> call = api.chatMessageSend(toUserId, localMessage.getContent(), attachmentIDs);
        Api.loadApiData(ctx, call, new Api.LoadDataCallback<MessageSendResponse>() {
            @Override
            public void onLoadDone(ApiResult<MessageSendResponse> result) {
                if (result.isOk()) {
                    onMessageSent(toUserId, localMessage, result.getData().getMessage());
                } else {
                    ErrorHandler.handleApiError(appCtx, result.getApiError(), new Exception());
                    onMessageSendingFailed(toUserId, localMessage);
                }
            }
        });
    }

    public static List<Message> getMessages(String userId) {
        List<Message> messages = MESSAGES_BY_USER_ID.get(userId);
        // Returns the store's own list when one exists, so later changes show through it.
        // Otherwise it returns a fresh empty list, which is not stored.
        return messages == null ? new ArrayList<Message>() : messages;
    }

    public static void addListener(UnsentMessageStoreListener listener, String observedUserId) {
        LISTENERS.put(listener, observedUserId);
    }

    public static void removeListener(UnsentMessageStoreListener listener) {
        LISTENERS.remove(listener);
    }

    private static void addMessage(String toUserId, Message localMessage) {
        List<Message> messages = MESSAGES_BY_USER_ID.get(toUserId);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(localMessage);
        MESSAGES_BY_USER_ID.put(toUserId, messages);
    }

    private static void removeMessage(String toUserId, Message localMessage) {
        List<Message> messages = MESSAGES_BY_USER_ID.get(toUserId);
        if (messages != null) {
            // List.remove(Object) drops the first element equal to the message.
            messages.remove(localMessage);
        }
    }

    private static void onMessageSent(String toUserId, Message localMessage, Message remoteMessage) {
        removeMessage(toUserId, localMessage);
        notifyMessageSent(toUserId, remoteMessage);
    }

    private static void onMessageSendingFailed(String toUserId, Message failedLocalMessage) {
        failedLocalMessage.setState(Message.MessageState.SENDING_FAILED);
        notifyDataChanged(toUserId);
    }


    private static void notifyDataChanged(String userId) {
        for (UnsentMessageStoreListener listener : LISTENERS.keySet()) {
            if (userId.equals(LISTENERS.get(listener))) {
                listener.onDataChanged();
            }
        }
    }

    private static void notifyMessageSent(String userId, Message remoteMessage) {
        for (UnsentMessageStoreListener listener : LISTENERS.keySet()) {
            if (userId.equals(LISTENERS.get(listener))) {
                listener.onMessageSent(remoteMessage);
            }
        }
    }
}
