// Stand-in for Google Play services Games (not served, see Games): the result of a failed connection.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Unlike the Play services class, this stub has no isSuccess, getResolution or error-code
 * constants.
 */
public class ConnectionResult {
	private final int errorCode;
	private final PendingIntent resolution;
	private final String errorMessage;

	public ConnectionResult(int errorCode, PendingIntent resolution, String errorMessage) {
		this.errorCode = errorCode;
		this.resolution = resolution;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean hasResolution() {
		return errorCode != 0 && resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}
}
