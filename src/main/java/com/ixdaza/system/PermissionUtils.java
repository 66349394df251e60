/*
 * Checks runtime permissions and reacts when one is missing. It can ask the user through a
 * fragment, or post a notification that opens the app's page in system settings. Both reacting
 * methods return the state at the time of the call. A false result means the caller has to wait
 * for the permission result or for the user to act in settings.
 */
package com.ixdaza.system;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.ixdaza.R;
import com.ixdaza.fcm.PushNotificationsUtils;

public class PermissionUtils {

    /**
     * Any result other than PERMISSION_GRANTED counts as not granted.
     */
    public static boolean checkPermission(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false right after starting a request; the outcome arrives later in the fragment's
     * onRequestPermissionsResult with the given requestCode.
     */
    public static boolean checkAndRequestPermission(final String permission, final Fragment fragment, final int requestCode, @StringRes final int permissionRationaleStringRes) {
        final boolean permissionGranted = checkPermission(fragment.getContext(), permission);

        if (!permissionGranted) {
            // When Android says a rationale is due, the explanation dialog is shown and the
            // request is made from the Runnable passed to it; otherwise the system prompt is
            // requested at once.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                SimpleAlertDialog.showDialog(fragment.getContext(), permissionRationaleStringRes, new Runnable() {
                    @Override
                    public void run() {
                        fragment.requestPermissions(new String[]{permission}, requestCode);
                    }
                });
            } else {
                fragment.requestPermissions(new String[]{permission}, requestCode);
            }
        }

        return permissionGranted;
    }

    public static boolean checkAndNotifyMissingPermission(final Context context, final String permission) {
        final boolean permissionGranted = checkPermission(context, permission);

        if (!permissionGranted) {
            // Targets this package's details screen in system settings, where the user can grant
            // the permission by hand.
            Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is needed because the activity is started from a notification, outside any
            // existing activity task.
            myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, myAppSettings, PendingIntent.FLAG_ONE_SHOT);
            String errMessage = context.getString(R.string.global_permission_not_granted_notification_text);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification_logo)
                    .setContentTitle(context.getString(R.string.global_permission_not_granted_notification_title))
                    .setContentText(errMessage)
                    .setCategory(Notification.CATEGORY_ERROR)
                    .setColor(context.getResources().getColor(R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW);

            // The big-text style lets the whole message show when the notification is expanded.
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
            bigStyle.bigText(errMessage);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // We want to replace the previous notification, if any, with a new one (this).
            // So let's give all notifications the same id
            final String tag = "errorNotification";
            final int id = PushNotificationsUtils.NOTIFICATION_PERMISSIONS_ID;
            // The tag is part of the notification's key along with the id, so only a notification
            // posted with this same tag and id is replaced.
            notificationManager.notify(tag, id, notificationBuilder.build());
        }

        return permissionGranted;
    }
}
