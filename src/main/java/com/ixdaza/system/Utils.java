/*
 * Static helpers for UI work: thread assertions, text cleanup, dial and mail intents, unit
 * conversion, date formatting, and enabling or locking whole view trees. The only shared state is
 * the last Toast. toast keeps it so that a new message cancels the one still showing. All toast
 * work is posted to the main looper, so callers may use it from any thread.
 */
package com.ixdaza.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    private static final String TAG = "Utils";

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm";
    public static final String DATE_TIME_FORMAT_WITH_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    public static final String LINKIFY_SCHEME = "tz";
    public static final String LINKIFY_PATH_PREFIX_THREAD = "thread";
    public static final String LINKIFY_PATH_PREFIX_CHAT = "chat";

    public static final String FLAVOR_GOOGLEPLAY = "googlePlay";
    public static final String FLAVOR_BLACKBERRY = "blackberry";

    /**
     * Read and written only inside runnables posted to the main looper, so every access happens on
     * one thread.
     */
    private static Toast toast;

    public static void checkNotMainThread() {
        // A background thread without a looper has null here, which never equals the main looper,
        // so it passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This code must NOT run on UI main thread.");
        }
    }

    public static void checkMainThread() {
        // A thread without a looper fails this check as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This code must run on UI main thread.");
        }
    }

    // Decomposes accented characters and strips the combining marks
    public static String removeDiacritics(String s) {
        // For example, "café" decomposes to "e" plus U+0301 and the regex strips the mark, giving
        // "cafe"; characters without a decomposition, such as "ø", are left as they are.
        return Normalizer
                .normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static void linkify(TextView textView) {
        // Only web URLs and email addresses become links; phone numbers and map addresses stay
        // plain text.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout, so both LARGE and XLARGE screens count as
        // tablets.
        return
                (context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Zero or negative counts hide the badge; 1 to 99 show the number at 12sp, and anything above
     * shows "99+" at 10sp so it fits.
     */
    static public void badgeCountLogic(int iCount, TextView tvCount) {
        if (iCount > 0) {
            tvCount.setVisibility(View.VISIBLE);

            if (iCount <= 99) {
                tvCount.setText(Integer.toString(iCount));
                tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                tvCount.setText("99+");
                tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    public static void callIntent(Context context, String strPhone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));
        context.startActivity(i);
    }

    public static void emailIntent(Context context, String strEmail) {
        // A mailto URI lets any mail app handle it; if none is installed, startActivity throws
        // ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:" + strEmail);
        i.setData(data);
        context.startActivity(i);
    }

    static public int getPXFromDP(int iDP, Context context) {
        float screenDensity = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: 15dp at density 1.5 gives 22.5, returned as 22.
        return (int) (iDP * screenDensity);
    }

    public static void setDrawableXMLColor(Context context, View pVw, int pColorPrimary) {
        // The view's background must be a GradientDrawable, such as a shape drawable, or the cast
        // throws; pColorPrimary is a color resource id, not a color value.
        GradientDrawable bgShape = (GradientDrawable)pVw.getBackground();
        bgShape.setColor(context.getResources().getColor(pColorPrimary));
    }

    public static void toast(final Context context, final @StringRes int pResId) {
        // getText keeps any styling in the string resource.
        toast(context, context.getResources().getText(pResId));
    }

    public static void toast(final Context context, final CharSequence msg) {
        // Posting lets background threads call this; the toast appears later on the main thread,
        // not before this method returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast keeps messages from queuing up behind one another.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static CharSequence trimTrailingWhitespace(CharSequence source) {


        // Null becomes an empty string, so the result is never null.
        if (source == null) return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        // i stops at the last non-whitespace index, or -1 if all characters are whitespace, which
        // gives an empty sequence; for "ab  ", i stops at 1 and "ab" is returned.
        return source.subSequence(0, i + 1);
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @param date date to format/
     * @return formatted date in relative format: -x minutes ago...
     */
    public static CharSequence formatRelativeTime(Date date) {
        // With MINUTE_IN_MILLIS as the minimum resolution, differences are reported in minutes,
        // never in seconds.
        return DateUtils.getRelativeTimeSpanString(
                date.getTime(),
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * @param date date to format, not null
     * @return formatted date and time
     */
    public static CharSequence formatDateTime(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    public static CharSequence formatTimeToDate(Date pDate) {
        // Uses the default locale's default date style, with no time part.
        DateFormat df = SimpleDateFormat.getDateInstance();
        return df.format(pDate);
    }

    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Recurses into every descendant, so nested containers are covered too.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                View child = viewGroup.getChildAt(idx);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    public static void setViewAndChildrenReadOnly(View view) {
        view.setOnClickListener(null);
        // Must come after setOnClickListener, which marks the view clickable even when passed
        // null; swapping the two lines would leave the view clickable.
        view.setClickable(false);

        if (view instanceof TextInputEditText) {
            ((TextInputEditText) view).setInputType(InputType.TYPE_NULL);
        }

        // TYPE_NULL stops the field from accepting typed input through the soft keyboard.
        if (view instanceof EditText) {
            ((EditText) view).setInputType(InputType.TYPE_NULL);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                View child = viewGroup.getChildAt(idx);
                setViewAndChildrenReadOnly(child);
            }
        }
    }
}
