/*
 * A base fragment for writing a message with text and file attachments. It binds to
 * AttachmentsUploadService in onStart and unbinds in onStop, and while bound it listens for upload
 * changes to refresh the list for the group named by getUploadGroupId. The attach button checks
 * storage-read permission and opens a system file picker; each picked file starts an upload in
 * that group. Sending requires a bound service, all uploads finished, and some text or
 * attachments. The message then goes to the subclass's sendMessage, and the group's uploads are
 * cleared.
 */
package com.ixdaza.ui.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.R;
import com.ixdaza.attachment.AttachmentsUploadService;
import com.ixdaza.data.model.Attachment;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.L;
import com.ixdaza.system.PermissionUtils;
import com.ixdaza.system.SimpleAlertDialog;
import com.ixdaza.system.Utils;

import java.util.List;

public abstract class BaseMessageSenderFragment extends Fragment implements AttachmentsUploadService.UploadChangedListener {

    private static final String TAG = BaseMessageSenderFragment.class.getName();
    /**
     * The two request codes tell a file-picker result apart from a permission result.
     */
    private static final int FILE_SELECT_CODE = 0;
    private static final int PERMISSION_REQUEST_CODE = 1;
    protected ImageView buttonSend;
    protected EditText editTextMessage;
    private ImageButton buttonAttachFiles;
    private BaseMessageSenderAdapter adapterUploads;
    private AttachmentsUploadService mBoundService;
    /**
     * On connect, the fragment registers as a listener and shows the uploads already in the group.
     * On disconnect, the field is cleared, so sending and cancelling do nothing until the service
     * is bound again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((AttachmentsUploadService.UploadBinder) service).getService();
            mBoundService.addListener(BaseMessageSenderFragment.this);
            updateUploads();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    public BaseMessageSenderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_sender, container, false);

        configureButtonSendMessage(view);

        configureAttachFiles(view);

        configureEditTextMessage(view);

        return view;
    }

    private void configureButtonSendMessage(View view) {
        buttonSend = (ImageView) view.findViewById(R.id.btn_send_message);
        buttonSend.setImageResource(R.drawable.ic_send_black_24dp);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSendMessage();
            }
        });
    }

    private void configureAttachFiles(View view) {
        buttonAttachFiles = (ImageButton) view.findViewById(R.id.btn_attach_files);
        buttonAttachFiles.setImageResource(R.drawable.ic_attach_file_black_24dp);
        buttonAttachFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAttachment();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView uploadsList = (RecyclerView) view.findViewById(R.id.list_uploads);
        uploadsList.setLayoutManager(linearLayoutManager);

        adapterUploads = new BaseMessageSenderAdapter(this);
        uploadsList.setAdapter(adapterUploads);
    }

    private void configureEditTextMessage(View view) {
        editTextMessage = (EditText) view.findViewById(R.id.edit_message_to_send);
        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the required-field error that validateAndSendMessage sets on empty
                // input.
                editTextMessage.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only when a message was sent; other actions, or a send that failed
                // validation, fall through to the editor's default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    handled = validateAndSendMessage();
                }
                return handled;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(getActivity(), AttachmentsUploadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. This bind is paired with the
        // unbind in onStop.
        getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard whenever the fragment leaves the foreground.
        Utils.closeKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        // The listener is removed before unbinding, so the service stops calling back into a
        // stopped fragment. The check covers a stop that happens before the connection arrives.
        if (mBoundService != null) {
            mBoundService.removeListener(this);
        }
        getContext().unbindService(mConnection);
        super.onStop();
    }

    @Override
    public void uploadChanged() {
        updateUploads();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On RESULT_OK, data is read without a null check. A multi-file pick arrives as
            // ClipData and a single pick as getData; each non-null uri starts an upload, and null
            // ones are only logged.
            case FILE_SELECT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            if (uri != null) {
                                AttachmentsUploadService.startUpload(getActivity(), uri, getUploadGroupId());
                            } else {
                                L.w(TAG, "null clip uri", new Exception());
                            }
                        }
                    } else {
                        Uri filePath = data.getData();
                        if (filePath != null) {
                            AttachmentsUploadService.startUpload(getActivity(), filePath, getUploadGroupId());
                        } else {
                            L.w(TAG, "null uri", new Exception());
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        L.d(TAG, "onRequestPermissionsResult()");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An interrupted permission request yields an empty grantResults array, which
                // counts as denied. When access is granted, addAttachment runs again and now
                // passes its permission check.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsHelper.sendAction(getContext(), "permission.storageRead.granted");
                    addAttachment();
                } else {
                    AnalyticsHelper.sendAction(getContext(), "permission.storageRead.denied");
                }
                break;
        }
    }

    private void addAttachment() {
        // The picker opens only when the permission check returns true; otherwise a grant comes
        // back later through onRequestPermissionsResult.
        if (PermissionUtils.checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                this,
                PERMISSION_REQUEST_CODE,
                R.string.global_permission_external_storage)) {
            // Any file type is accepted, limited to openable content on the device. Selecting
            // several files is allowed from API 18 on.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            try {
                startActivityForResult(
                        Intent.createChooser(intent, getText(R.string.files_upload_select_file)),
                        FILE_SELECT_CODE);
            } catch (ActivityNotFoundException ex) {
                // With no app able to pick files, a toast asks the user to install a file manager.
                Utils.toast(getContext(), R.string.files_upload_install_file_manager);
            }
        }
    }

    private void updateUploads() {
        // mBoundService is not null-checked here. This is only reached from onServiceConnected or
        // from the service's own listener callback, both while bound. A null result leaves the
        // rows as they were.
        List<AttachmentsUploadService.Upload> uploads = mBoundService.getUploads(getUploadGroupId());
        if (uploads != null) {
            adapterUploads.setUploads(uploads);
        }
    }

    private boolean validateAndSendMessage() {
        boolean sent = false;

        AnalyticsHelper.sendAction(getContext(), "message.send");

        // Sending waits until the service reports every upload in the group as uploaded. Otherwise
        // only a dialog is shown and false is returned.
        // Until the service is bound, its uploads are unknown, so nothing is sent either.
        if (mBoundService == null) {
            return sent;
        }
        if (!mBoundService.isAllUploaded(getUploadGroupId())) {
            SimpleAlertDialog.showDialog(getActivity(), R.string.message_sender_files_not_uploaded);
            return sent;
        }

        List<Attachment> attachments = mBoundService.getUploadedAttachments(getUploadGroupId());

        editTextMessage.setError(null);
        String messageContent = editTextMessage.getText().toString().trim();

        // Text is trimmed first: "  " with no attachments sets the error and focuses the field.
        // The same blank text with one uploaded attachment is sent as an empty body plus that
        // attachment.
        if (messageContent.isEmpty() && attachments.isEmpty()) {
            editTextMessage.setError(getText(R.string.error_required_field));
            editTextMessage.requestFocus();
        } else {
            // After sending, the field is cleared, the group's uploads are removed from the
            // service, and the rows are emptied, so the next message starts without attachments.
            editTextMessage.setText(null);

            sendMessage(messageContent, attachments);

            AttachmentsUploadService.cleanUploads(getContext(), getUploadGroupId());
            adapterUploads.setUploads(null);

            sent = true;
        }

        return sent;
    }

    protected abstract void sendMessage(String messageContent, List<Attachment> attachments);

    /**
     * The group id keys every service call, so uploads made here stay apart from other groups'.
     */
    protected abstract String getUploadGroupId();

    /**
     * Called by the adapter's remove button; it does nothing while the service is not bound.
     */
    void cancelUpload(AttachmentsUploadService.Upload upload) {
        if (mBoundService != null) {
            mBoundService.cancelUpload(upload, getUploadGroupId());
        }
    }
}
