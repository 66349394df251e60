/*
 * Shows one row per attachment upload in the message composer, with its name, size and upload
 * state. The owning fragment replaces the whole list through setUploads, which redraws every row.
 * Each row's remove button hands the row's upload back to the fragment to cancel.
 */
package com.ixdaza.ui.common.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdaza.R;
import com.ixdaza.attachment.AttachmentsUploadService;

import java.util.List;

class BaseMessageSenderAdapter extends RecyclerView.Adapter<BaseMessageSenderAdapter.Holder> {
    private final BaseMessageSenderFragment baseMessageSenderFragment;
    private List<AttachmentsUploadService.Upload> uploads;

    public BaseMessageSenderAdapter(BaseMessageSenderFragment baseMessageSenderFragment) {
        this.baseMessageSenderFragment = baseMessageSenderFragment;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_message_sender_attachment_item, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // uploads is non-null here, because getItemCount reports 0 rows while it is null.
        AttachmentsUploadService.Upload upload = uploads.get(position);
        holder.textAttachmentName.setText(upload.getName());
        Long size = upload.getSize();
        String sizeText = "";
        // A size of 0 or less leaves the size text blank; a positive byte count such as 2048
        // becomes a short, locale-formatted string.
        if (size > 0) {
            sizeText = Formatter.formatShortFileSize(holder.itemView.getContext(), size);
        }
        holder.textAttachmentSize.setText(sizeText);
        // IN_PROGRESS shows an indeterminate bar, DONE a full bar at 100, and FAILED also shows
        // the failure marker. Any other status shows an empty determinate bar at 0.
        holder.progressAttachmentUpload.setIndeterminate(upload.getStatus() == AttachmentsUploadService.UploadStatus.IN_PROGRESS);
        holder.progressAttachmentUpload.setProgress(upload.getStatus() == AttachmentsUploadService.UploadStatus.DONE ? 100 : 0);
        holder.viewUploadFailed.setVisibility(upload.getStatus() == AttachmentsUploadService.UploadStatus.FAILED ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list means no rows; the fragment clears the list this way after a message is
        // sent.
        return uploads != null ? uploads.size() : 0;
    }

    /**
     * Redraws every row, because the new list may differ in any position.
     */
    public void setUploads(List<AttachmentsUploadService.Upload> uploads) {
        this.uploads = uploads;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once, so binding only sets values.
     */
    class Holder extends RecyclerView.ViewHolder {

        TextView textAttachmentName;
        TextView textAttachmentSize;
        ProgressBar progressAttachmentUpload;
        View viewUploadFailed;

        Holder(View itemView) {
            super(itemView);
            this.textAttachmentName = (TextView) itemView.findViewById(R.id.text_attachment_name);
            this.textAttachmentSize = (TextView) itemView.findViewById(R.id.text_attachment_size);
            this.progressAttachmentUpload = (ProgressBar) itemView.findViewById(R.id.progress_attachment_upload);
            this.viewUploadFailed = itemView.findViewById(R.id.view_upload_failed);

            View buttonClose = itemView.findViewById(R.id.btn_remove_attachment);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the upload cancelled is the one
                    // currently bound to this row. A row not laid out yet has none.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        baseMessageSenderFragment.cancelUpload(uploads.get(position));
                    }
                }
            });

        }
    }
}
