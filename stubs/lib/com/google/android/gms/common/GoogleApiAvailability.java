/* Stand-in for Google Play services (not served by any registry): the error dialog for a
 * connection error code. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GoogleApiAvailability {
	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	private GoogleApiAvailability() {
	}

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		// A dialog is made for every code, even success, where the SDK gives null.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
