package com.fenvevo.base.common.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Simple message dialogs.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	public static void showMessage(Activity activity, String message) {
		showMessage(activity, message, null);
	}

	/**
	 * An OK dialog with the message; nothing is shown when the activity is gone.
	 */
	public static void showMessage(Activity activity, String message, String title) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.show();
	}
}
