/*
 * Asks the user to confirm downloading one file and, on confirmation, hands its URL to the system
 * DownloadManager, which saves it under the public Downloads directory and shows a notification
 * when it finishes. newInstance stores the URL and display name in the fragment arguments,
 * onCreate copies them into fields, and onCreateDialog builds a yes/no dialog whose callback
 * enqueues the download. Each time the dialog starts it asks for external storage write
 * permission, and a denial closes it.
 */
package com.ixdaza.ui.attachment;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.ixdaza.R;
import com.ixdaza.system.AnalyticsHelper;
import com.ixdaza.system.PermissionUtils;
import com.ixdaza.system.SimpleAlertDialog;

import java.io.File;

public class DownloadFragment extends DialogFragment {
    private static final String ARG_FILE_URL = "ARG_FILE_URL";
    private static final String ARG_FILE_NAME= "ARG_FILE_NAME";
    private static final int PERMISSION_REQUEST_CODE = 1;

    private String fileUrl;
    private String fileName;


    /**
     * Values travel in the arguments Bundle rather than constructor parameters, so they are still
     * there when the system recreates the fragment; onCreate reads them back.
     */
    public static DownloadFragment newInstance(String fileUrl, String fileName) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_URL, fileUrl);
        args.putString(ARG_FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    public static void createAndShow(FragmentManager fragmentManager, String fileUrl, String fileName) {
        DownloadFragment.newInstance(fileUrl, fileName)
                .show(fragmentManager, "DownloadFragment");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fileUrl = getArguments().getString(ARG_FILE_URL);
            fileName = getArguments().getString(ARG_FILE_NAME);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        // The application context is taken now and captured by the callback, so enqueueing the
        // download does not rely on the fragment's own context when the callback runs.
        final Context applicationContext = context.getApplicationContext();
        return SimpleAlertDialog.createYesNoDialog(context, context.getString(R.string.global_download_file, fileName), new Runnable() {
            @Override
            public void run() {
                downloadFileUsingDownloadService(applicationContext, fileUrl, fileName);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionUtils.checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this,
                PERMISSION_REQUEST_CODE, R.string.global_permission_external_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsHelper.sendAction(getContext(), "permission.storageWrite.granted");
                } else {
                    AnalyticsHelper.sendAction(getContext(), "permission.storageWrite.denied");
                    // A denied or cancelled request closes the dialog, so no download is offered
                    // without storage access; dismissAllowingStateLoss also works when the result
                    // arrives after the instance state was saved.
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    // --- Download file ---
    private void downloadFileUsingDownloadService(Context context, String fileUrl, String fileName) {
        Uri uri = Uri.parse(fileUrl);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request =  new DownloadManager.Request(uri);
        request.setTitle(fileName)
                .setDescription(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destinationFileName(fileName));
        downloadManager.enqueue(request);
    }

    /**
     * Keeps only the last path element of the name and turns the unusable results into
     * underscores: "docs/b.pdf" gives "b.pdf", "" gives "_", "." gives "__" and ".." gives "___".
     */
    private static String destinationFileName(String fileName) {
        String name = new File(fileName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return "_" + name.replace('.', '_');
        }
        return name;
    }

}
