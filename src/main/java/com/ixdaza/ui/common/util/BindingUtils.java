package com.ixdaza.ui.common.util;

import android.databinding.BindingAdapter;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

/**
 * Define DataBinding adapter behaviours here. Use "app" as namespace and "tz" prefix.
 *
 */
public class BindingUtils {
	private static final String TAG = "BindingUtils";

	/**
	 * Return View.GONE if obj is null.
	 *
	 * @param obj object to check
	 * @return View.GONE for null or VISIBLE otherwise.
	 */
	public static int visibleByNull(Object obj) {
		return obj == null ? View.GONE : View.VISIBLE;
	}

	/**
	 * Returns View.GONE if str is null or empty. Otherwise, returns View.VISIBLE.
	 *
	 * @param str string to check
	 * @return either value of View.GONE or View.VISIBLE
	 */
	public static int visibleByString(String str) {
		// An empty string is hidden just like null.
		return (str == null || str.isEmpty()) ? View.GONE : View.VISIBLE;
	}

	/**
	 * Apply the passed color to the View background.
	 *
	 * @param view      the view to apply the color to
	 * @param viewColor color to apply to the view's background
	 */
	@BindingAdapter("app:tzViewBackgroundTint")
	public static void viewBackgroundTint(View view, int viewColor) {
		// The view must have a background. SRC_ATOP tints only the opaque pixels, so the
		// background's shape is kept.
		view.getBackground().setColorFilter(viewColor, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Make the given view selected or unselected depending on the boolean parameter.
	 *
	 * @param view       View to pass along to the Android view#setSelected method.
	 * @param isSelected Value passed along to the view's setSelected method.
	 */
	@BindingAdapter("app:tzSelected")
	public static void setSelected(TextView view, boolean isSelected) {
		view.setSelected(isSelected);
	}
}
