/*
 * Holds the description of a file attached to a message: its identity, name, content type, owner,
 * related entity, size, creation date and a set of URLs, including thumbnails at four sizes. There
 * are no setters or constructors, so each instance carries whatever values were written into its
 * private fields.
 */
package com.ixdaza.data.model;

import java.util.Date;

public class Attachment {
    private String id, name, contentType;
    private boolean isImage, isPublic;
    private String createdById, entityId, type;
    /**
     * Size is an int, so it cannot hold values above Integer.MAX_VALUE.
     */
    private int size;
    private Date inserted;
    /**
     * The numbers 32, 64, 100 and 150 in the thumbnail names tie each URL to its getter.
     */
    private String privateUrl, publicUrl, thumbnail32url, thumbnail64url, thumbnail100url, thumbnail150url;



    // Getters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public Date getInserted() {
        return inserted;
    }

    public String getPrivateUrl() {
        return privateUrl;
    }

    public String getThumbnail32url() {
        return thumbnail32url;
    }

    public String getThumbnail64url() {
        return thumbnail64url;
    }

    public String getThumbnail100url() {
        return thumbnail100url;
    }

    public String getThumbnail150url() {
        return thumbnail150url;
    }
}
