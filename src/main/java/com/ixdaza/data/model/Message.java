/*
 * Represents a message, either received with full data or built locally through
 * newPendingInstance. MessageState tracks where it stands: the field defaults to REMOTE, local
 * instances start as PENDING, and setState moves them on, for example to SENDING_FAILED. The
 * content helpers strip HTML tags and shorten text for previews. getDeletedAsString looks up the
 * deleting user in UserStore to build a localized notice.
 */
package com.ixdaza.data.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.ixdaza.R;
import com.ixdaza.data.stores.UserStore;
import com.ixdaza.system.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Message {
    @Nullable
    private String id, content;
    private String createdById;
    private Date inserted;
    private int ts, kudosCount;
    private Type type;
    private List<Attachment> attachments;
    private List<Kudos> kudos;
    private boolean canAddKudos, hasHtmlContent;
    private MessageDeleted deleted;

    /**
     * Defaults to REMOTE, and getState also maps a null field to REMOTE, so readers never see
     * null.
     */
    private MessageState state = MessageState.REMOTE;



    // C'tor
    public Message(String content, String createdById, Date inserted, Type type, MessageState state, List<Attachment> attachments) {
        // Builds a local message with no id. A null attachments list becomes an empty ArrayList,
        // so getAttachments returns non-null for these instances. Kudos start empty with adding
        // disabled, and hasHtmlContent is false, so getContent returns the text unchanged.
        this.content = content;
        this.createdById = createdById;
        this.inserted = inserted;
        this.type = type;
        this.state = state;
        this.attachments = attachments == null ? new ArrayList<Attachment>() : attachments;
        kudos = new ArrayList<>();
        canAddKudos = false;
        deleted = null;
        hasHtmlContent = false;
    }



    // Getters
    public String getId() {
        return id;
    }

    @Nullable
    public String getContent() {
        // When hasHtmlContent is set, a lazy regex removes each '<...>' tag, e.g. '<b>Hi</b>
        // there' becomes 'Hi there'. Plain content and null pass through unchanged.
        return content == null ? null : hasHtmlContent ? content.replaceAll("\\<.*?>", "") : content;
    }

    /**
     * Get the first 200 characters of the content without linebreaks ...
     */
    public String getContentTrimmedAndWithoutNewlines() {
        String content = getContent();
        if (content != null) {
            // Works on the tag-stripped text and cuts it to at most 200 chars before replacing
            // line breaks, so a 500-char text yields 200 chars. Null content gives an empty
            // string.
            String message200 = content.substring(0, Math.min(200, content.length()));
            // The platform line.separator is used as the regex pattern, so only that exact
            // sequence becomes a space; with '\n', 'a\nb' becomes 'a b'.
            return message200.replaceAll(System.getProperty("line.separator"), " ");
        } else {
            return "";
        }
    }

    public String getCreatedById() {
        return createdById;
    }

    public Date getInserted() {
        return inserted;
    }

    public int getTs() {
        return ts;
    }

    public Type getType() {
        return type;
    }

    public int getKudosCount() {
        return kudosCount;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public List<Kudos> getKudos() {
        return kudos;
    }

    public boolean isCanAddKudos() {
        return canAddKudos;
    }

    public MessageDeleted getDeleted() {
        return deleted;
    }

    public CharSequence getInsertedAsString() {
        return Utils.formatRelativeTime(inserted);
    }

    public String getDeletedAsString(Context context) {
        if (deleted != null) {
            // Shows the deletion time as an absolute date and time, not as relative text like
            // getInsertedAsString.
            CharSequence ts = Utils.formatDateTime(context, deleted.getTs());
            User user = UserStore.getUser(deleted.getUserId());
            // If UserStore has no such user, the name slot in message_deleted is filled with an
            // empty string instead of failing.
            String username = user != null ? user.getFullName() : "";
            return context.getString(R.string.message_deleted, ts, username);
        } else {
            return "";
        }
    }

    // Setters
    public void setState(MessageState state) {
        this.state = state;
    }

    public MessageState getState() {
        return state == null ? MessageState.REMOTE : state;
    }



    // Helper
    public static Message newPendingInstance(String createdById, String messageContent, List<Attachment> attachments) {
        // Stamps the message with the current time, TEXT type and PENDING state; no id is assigned
        // here.
        return new Message(messageContent, createdById, new Date(), Type.TEXT, MessageState.PENDING, attachments);
    }



    // Enums
    /** Type of a message */
    public enum Type {
        @SerializedName("text")
        TEXT
    }

    /** State of a message */
    public enum MessageState {
        SENDING_FAILED,
        PENDING,
        REMOTE
    }
}
