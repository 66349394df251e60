/*
 * Builds AppCompat alert dialogs with a message and one or two buttons. The int overloads resolve
 * the string through the context, and all OK dialogs end in the String variant. The Yes/No dialog
 * is built by createYesNoDialog and shown by showYesNoDialog. Both kinds pass their callbacks
 * through runOnClick, which turns a null runnable into a null listener.
 */
package com.ixdaza.system;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

/**
 * Message dialogs in one call. The context must be an Activity (an AppCompat theme), because the
 * dialog is shown in its window.
 */
public class SimpleAlertDialog {

    /**
     * A message with an OK button.
     */
    public static void showDialog(Context context, @StringRes int messageRes) {
        // getString throws when the id is not a string resource, before any dialog is built.
        showDialog(context, context.getString(messageRes), null);
    }

    public static void showDialog(Context context, String message) {
        showDialog(context, message, null);
    }

    public static void showDialog(Context context, @StringRes int messageRes, @Nullable Runnable onOk) {
        showDialog(context, context.getString(messageRes), onOk);
    }

    /**
     * onOk runs when the user presses OK. Closing the dialog in another way (back, a touch outside)
     * does not run it.
     */
    public static void showDialog(Context context, String message, @Nullable final Runnable onOk) {
        // show builds and displays the dialog at once, and the caller gets no reference to it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, runOnClick(onOk))
                .show();
    }

    /**
     * onYes runs only when the user presses Yes. No, back and a touch outside just close the
     * dialog.
     */
    public static void showYesNoDialog(Context context, String message, final Runnable onYes) {
        createYesNoDialog(context, message, onYes).show();
    }

    /**
     * Builds the dialog of showYesNoDialog without showing it, e.g. for a DialogFragment's
     * onCreateDialog.
     */
    @NonNull
    public static Dialog createYesNoDialog(Context context, String message, final Runnable onYes) {
        // create builds the dialog without showing it, so its owner decides when it appears. With
        // a null onYes, Yes also just closes it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, runOnClick(onYes))
                .setNegativeButton(android.R.string.no, null)
                .create();
    }

    /**
     * A null runnable gives a null listener, so the button only closes the dialog.
     */
    private static DialogInterface.OnClickListener runOnClick(@Nullable final Runnable runnable) {
        if (runnable == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert dialog closes itself after a button click, so the runnable need not
                // dismiss it.
                runnable.run();
            }
        };
    }
}
