/*
 * Builds and shows an AlertDialog with title, message, cancelable flag and one or two buttons,
 * routing each button click to an OnDialogCallback.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.norlavex.support.interfaces.OnDialogCallback;

/**
 * 簡單的提示對話框, 按鈕回調自行dismiss.
 */
public final class DialogUtil {

	private DialogUtil() {

	}

	public static void showDialog(Activity activity, String title, String message, boolean cancelable, String positiveText, OnDialogCallback onPositive) {
		// Null negative text leaves out the second button.
		showDialog(activity, title, message, cancelable, positiveText, onPositive, null, null);
	}

	public static void showDialog(Activity activity, String title, String message, boolean cancelable,
			String positiveText, OnDialogCallback onPositive, String negativeText, OnDialogCallback onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(positiveText, onPositive::dialogCallBack);
		if (negativeText != null) {
			// When negativeText is set, onNegative must be non-null for the same reason.
			builder.setNegativeButton(negativeText, onNegative::dialogCallBack);
		}
		builder.show();
	}
}
