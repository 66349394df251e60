/*
 * Keeps a static, group-keyed list of file uploads and runs each one as a multipart API request.
 * Callers use startUpload and cleanUploads, which send intents that onStartCommand handles. Bound
 * clients reach the instance through UploadBinder to read status, collect attachments, cancel
 * uploads and register listeners. Each Upload starts IN_PROGRESS, and the API callback sets it to
 * DONE with the returned attachment or to FAILED. Changes are announced by posting uploadChanged
 * for each listener to the main thread.
 */
package com.ixdaza.attachment;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.ixdaza.api.Api;
import com.ixdaza.api.ApiResult;
import com.ixdaza.api.InputStreamRequestBody;
import com.ixdaza.data.model.Attachment;
import com.ixdaza.data.model.response.FileUploadResponse;
import com.ixdaza.system.ErrorHandler;
import com.ixdaza.system.L;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class AttachmentsUploadService extends Service {

    private static final String TAG = "AttachmentsUploadService";

    private static final String ACTION_START_UPLOAD = "ACTION_START_UPLOAD";
    private static final String ACTION_CLEAN_UPLOADS = "ACTION_CLEAN_UPLOADS";

    private static final String EXTRA_PARAM_URI = "EXTRA_PARAM_URI";
    private static final String EXTRA_PARAM_GROUP_ID = "EXTRA_PARAM_GROUP_ID";

    public static final String EMPTY_GROUP_ID = "-";

    private final IBinder mBinder = new UploadBinder();

    // uploads grouped by group id
    private static Map<String, List<Upload>> mUploadLists = new HashMap<String, List<Upload>>();
    /**
     * Listeners are the keys of a WeakHashMap, and the value is only a weak reference to the same
     * object, so a listener no longer referenced elsewhere drops out by itself; removeListener
     * drops it earlier.
     */
    private WeakHashMap<UploadChangedListener, WeakReference<UploadChangedListener>> mListeners = new WeakHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, which gives direct access to this service instance in
        // the same process.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system may pass when it restarts a sticky service, is ignored.
        if (intent != null) {
            Uri uri;
            String groupId;

            switch (intent.getAction()) {
                case ACTION_START_UPLOAD:
                    uri = intent.getParcelableExtra(EXTRA_PARAM_URI);
                    groupId = intent.getStringExtra(EXTRA_PARAM_GROUP_ID);
                    upload(uri, groupId);
                    break;

                case ACTION_CLEAN_UPLOADS:
                    groupId = intent.getStringExtra(EXTRA_PARAM_GROUP_ID);
                    // Clearing the list before removing it also empties any list reference a bound
                    // client got earlier from getUploads.
                    List<Upload> uploads = mUploadLists.get(groupId);

                    if (uploads != null) {
                        uploads.clear();
                        mUploadLists.remove(groupId);
                    }
            }

            // Runs after either action, so listeners see a new IN_PROGRESS upload, one already
            // FAILED because the file could not be opened, or a cleaned group.
            callListeners();
        }

        return START_STICKY;
    }

    /**
     * Reads display name, MIME type and size from the content provider, falling back to the last
     * path segment and a generic binary type. It registers the Upload in its group before any
     * network work so it shows up at once, then streams the content as a multipart part.
     */
    private void upload(Uri uri, String groupId) {
        L.d(TAG, "upload, uri=" + uri + ", groupId=" + groupId);

        String fileName = null;
        String mime = null;
        // Stays -1 when the provider returns no row or no size, meaning the size is unknown.
        long size = -1;
        ContentResolver cR = getContentResolver();
        String[] projection = { OpenableColumns.DISPLAY_NAME, "mime_type", OpenableColumns.SIZE };
        Cursor cursor = cR.query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                    mime = cursor.getString(1);
                    size = cursor.isNull(2) ? -1 : cursor.getLong(2);
                }
            } finally {
                cursor.close();
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }

        L.d(TAG, "MIME type: " + mime);

        if (mime == null) {
            mime = "application/octet-stream";
        }

        final Upload upload = new Upload(fileName, size);

        // The group's list is created on its first upload; a null groupId is a valid HashMap key
        // and gets its own list.
        List<Upload> uploads = mUploadLists.get(groupId);

        if (uploads == null) {
            uploads = new ArrayList<>();
            mUploadLists.put(groupId, uploads);
        }

        uploads.add(upload);

        L.d(TAG, "File name: " + fileName + ", mime type: " + mime);

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            RequestBody requestBody = InputStreamRequestBody.create(MediaType.parse(mime), inputStream);
            // The form field name and the file name are both the resolved display name.
            MultipartBody.Part body = MultipartBody.Part.createFormData(fileName, fileName, requestBody);

            final Call<FileUploadResponse> call = Api.getService(this).fileUpload(body);
            // Kept on the Upload so cancelUpload can cancel the request later.
            upload.call = call;

            Api.loadApiData(this, call, new Api.LoadDataCallback<FileUploadResponse>() {
                @Override
                public void onLoadDone(ApiResult<FileUploadResponse> result) {
                    if (result.isOk()) {
                        FileUploadResponse data = result.getData();
                        // Only the first file in the response becomes this upload's attachment.
                        upload.attachment = data.getFiles().get(0);
                        L.d(TAG, "Attachment url: " + upload.attachment.getPrivateUrl());
                        upload.setStatus(UploadStatus.DONE);
                    } else {
                        // call.isCanceled() tells the error handler whether the failure came from
                        // cancelUpload.
                        ErrorHandler.handleApiError(getApplicationContext(), result.getApiError(), call.isCanceled(), new Exception());
                        upload.setStatus(UploadStatus.FAILED);
                    }

                    callListeners();
                }
            });
        } catch (FileNotFoundException e) {
            L.e(TAG, "Cannot upload file", e);
            ErrorHandler.handleException(getApplicationContext(), e, false, null, new Exception());
            upload.setStatus(UploadStatus.FAILED);
        }
    }

    /**
     * The upload joins groupId's list when onStartCommand runs, not when this method returns.
     */
    public static void startUpload(Context context, Uri uri, String groupId) {
        Intent intent = new Intent(context, AttachmentsUploadService.class);
        intent.setAction(ACTION_START_UPLOAD);
        intent.putExtra(AttachmentsUploadService.EXTRA_PARAM_URI, uri);
        intent.putExtra(AttachmentsUploadService.EXTRA_PARAM_GROUP_ID, groupId);
        context.startService(intent);
    }

    /**
     * The group's uploads are dropped from tracking, but this path does not cancel their calls.
     */
    public static void cleanUploads(Context context, String groupId) {
        Intent intent = new Intent(context, AttachmentsUploadService.class);
        intent.setAction(ACTION_CLEAN_UPLOADS);
        intent.putExtra(AttachmentsUploadService.EXTRA_PARAM_GROUP_ID, groupId);
        context.startService(intent);
    }

    public class UploadBinder extends Binder {
        public AttachmentsUploadService getService() {
            return AttachmentsUploadService.this;
        }
    }

    public interface UploadChangedListener {
        void uploadChanged();
    }

    public enum UploadStatus {
        IN_PROGRESS,
        DONE,
        FAILED
    }

    /**
     * Mutable record of one upload; the outer service sets its private attachment and call fields
     * directly.
     */
    public static class Upload {
        private UploadStatus status;
        private String name;
        private long size;
        private Attachment attachment;
        private Call<FileUploadResponse> call;

        public Upload(String name, long size) {
            status = UploadStatus.IN_PROGRESS;
            this.name = name;
            this.size = size;
        }

        public UploadStatus getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public void setStatus(UploadStatus status) {
            this.status = status;
        }
    }

    /**
     * True when every upload of the group is DONE, and also when the group has no list or an empty
     * one; for example, [DONE, IN_PROGRESS] and [DONE, FAILED] both give false.
     */
    public boolean isAllUploaded(String groupId) {
        List<Upload> uploads = mUploadLists.get(groupId);

        boolean uploaded = true;

        if (uploads != null) {
            for (Upload upload : uploads) {
                if (upload.getStatus() != UploadStatus.DONE) {
                    uploaded = false;
                }
            }
        }

        return uploaded;
    }

    /**
     * Returns the live list, or null for an unknown or cleaned group.
     */
    public List<Upload> getUploads(String groupId) {
        return mUploadLists.get(groupId);
    }

    /**
     * One entry per upload in list order; an upload that is not DONE contributes null, because
     * attachment is set only on success.
     */
    public List<Attachment> getUploadedAttachments(String groupId) {
        List<Attachment> attachments = new ArrayList<>();
        List<Upload> uploads = mUploadLists.get(groupId);

        if (uploads != null) {
            for (Upload upload : uploads) {
                attachments.add(upload.attachment);
            }
        }

        return attachments;
    }

    /**
     * The Upload is removed and listeners are notified before the request is cancelled; if no call
     * was ever created, as when the file could not be opened, only the removal happens.
     */
    public void cancelUpload(final Upload upload, String groupId) {
        List<Upload> uploads = mUploadLists.get(groupId);

        if (uploads != null) {
            uploads.remove(upload);
        }

        callListeners();

        if (upload.call != null) {
            upload.call.cancel();
        }
    }

    public void addListener(UploadChangedListener listener) {
        mListeners.put(listener, new WeakReference<>(listener));
    }

    public void removeListener(UploadChangedListener listener) {
        mListeners.remove(listener);
    }

    private void callListeners() {
        for (final UploadChangedListener listener : mListeners.keySet()) {
            // A main-looper Handler is made for each listener, so every callback runs on the main
            // thread after this method returns.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    listener.uploadChanged();
                }

            };
            mainHandler.post(myRunnable);
        }
    }
}
