/*
 * Turns failed API results and thrown exceptions into a toast for the user, a warning log and, for
 * network failures, an analytics error event. handleApiError splits on whether the result carries
 * an API error code: coded errors are toasted and logged there, and otherwise the wrapped
 * throwable goes to handleException. handleException gives all network and SSL failures one
 * localized message and logs everything else, with the API path when there is one.
 * stackTraceException is created by the caller, so its top frame names the call site.
 */
package com.ixdaza.system;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixdaza.R;
import com.ixdaza.api.ApiResult;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class ErrorHandler {

    private static final String TAG = "ErrorHandler";

    public static final String ERROR__API_GLOBAL_INVALID_AUTH = "invalidAuth";
    public static final String ERROR__API_EVENT_ACCESS_DENIED = "accessDenied";

    public static void handleApiError(Context context, ApiResult.ApiError apiError, boolean silent, Exception stackTraceException) {
        if (apiError.isApiErrorCode()) {
            String err = "Api error. API:" + apiError.getPath() +
                    ", code: " + apiError.getErrorCode();
            // silent suppresses only the toast; the warning below is still logged and, through
            // L.w, sent to Crashlytics.
            if(!silent) Utils.toast(context, err);
            String stackTraceTop = getStackTraceTop(stackTraceException);
            // A fresh Exception is passed so the log and crash report get a stack trace, because a
            // coded error has no throwable.
            L.w(TAG, err + ", from: " + stackTraceTop, new Exception());
        } else {
            handleException(context, apiError.getThrowable(), silent, apiError.getPath(), stackTraceException);
        }
    }

    /**
     * Overload that always shows the toast.
     */
    public static void handleApiError(Context context, ApiResult.ApiError apiError, Exception stackTraceException) {
        handleApiError(context, apiError, false, stackTraceException);
    }

    public static void handleException(Context context, Throwable throwable, boolean silent, String apiPath, Exception stackTraceException) {
        String err;
        // Connection, timeout, DNS and SSL failures get the same localized message and are sent as
        // analytics events rather than warning logs.
        if ((throwable instanceof UnknownHostException)
                || (throwable instanceof SocketTimeoutException)
                || (throwable instanceof ConnectException)
                || (throwable instanceof SSLHandshakeException)
                || (throwable instanceof SocketException)
                || (throwable instanceof SSLException)) {
            err = context.getString(R.string.error_message_network);
            // For example, a SocketTimeoutException gives error name
            // "network.SocketTimeoutException", with the exception message as the label.
            AnalyticsHelper.sendError(context, "network." + throwable.getClass().getSimpleName(), throwable.getMessage());
        } else {
            if (apiPath != null) {
                err =  "Api exception. API: " + apiPath + ", exception: " + throwable.getMessage();
            } else {
                err = "Exception: " + throwable.getMessage();
            }

            String stackTraceTop = getStackTraceTop(stackTraceException);
            // The original throwable is logged so the crash report keeps its stack trace.
            L.w(TAG, err + ", from: " + stackTraceTop, throwable);
        }

        if(!silent) Utils.toast(context, err);
    }

    @NonNull
    private static String getStackTraceTop(@NonNull Exception stackTraceException) {
        String stackTraceTop = "";
        StackTraceElement[] stackTraceArray = stackTraceException.getStackTrace();
        // An empty stack yields an empty string instead of an index error.
        if (stackTraceArray != null && stackTraceArray.length > 0) {
            stackTraceTop = stackTraceArray[0].toString();
        }
        return stackTraceTop;
    }
}
