/*
 * Upload result listing the uploaded files as attachments, plus the inherited status fields.
 */
package com.ixdaza.data.model.response;

import com.ixdaza.data.model.Attachment;

import java.util.List;

public class FileUploadResponse extends BaseResponse {

    private List<Attachment> files;

    public List<Attachment> getFiles() {
        return files;
    }

}
