/*
 * Stand-in for Google Play services' ConnectionResult. A result that needs sign-in resolves by
 * starting the stand-in sign-in screen for result; called members only.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	/** Action of the sign-in screen that the resolution starts. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
	}
}
