/*
 * Abstract base for outgoing items that holds subject, content, insertion date and user and group
 * recipient sets; subclasses fill the protected fields.
 */
package com.ixdaza.data.model.base;

import com.ixdaza.system.Utils;

import java.util.Date;
import java.util.Set;

public abstract class UnsendItem {


    protected String id;

    protected String subject;

    protected String content;

    protected Date inserted;

    /**
     * Recipients are kept in sets, so adding the same id twice keeps one entry.
     */
    protected Set<String> userRecipients;

    protected Set<String> groupRecipients;

    protected boolean isAnnouncement;

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    /**
     * Passes the insertion date to Utils.formatRelativeTime for display.
     */
    public CharSequence getInsertedAsString() {
        return Utils.formatRelativeTime(inserted);
    }

}
