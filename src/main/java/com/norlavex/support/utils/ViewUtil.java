/*
 * Finds an activity's android.R.id.content view and returns it as a FrameLayout, or null when it
 * is another type.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * View工具.
 */
public final class ViewUtil {

	private ViewUtil() {

	}

	/** Activity的內容根FrameLayout, 可能為null */
	public static FrameLayout getRoot(Activity activity) {
		View v = activity.findViewById(android.R.id.content);
		return v instanceof FrameLayout ? (FrameLayout) v : null;
	}
}
