/* Stand-in for Google Sign-In (not served by any registry): the sign-in intent and its result. The
 * sign-in screen answers with the account a run sets (setAccount), else with the failure a run
 * sets (setFailure), else the user cancels; the run delivers the screen's result to the activity
 * (e.g. Robolectric's receiveResult), whatever its result code and data. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private static GoogleSignInAccount account;
	private static int failure;

	/** The account the sign-in screen answers with; null means the user cancels. */
	public static void setAccount(GoogleSignInAccount signInAccount) {
		account = signInAccount;
	}

	/** The status code the sign-in fails with when there is no account; 0 means the user cancels. */
	public static void setFailure(int statusCode) {
		failure = statusCode;
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	/**
	 * The data intent is ignored; the result comes from setAccount and setFailure, while the SDK
	 * reads it from the intent.
	 */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (account != null)
			return new GoogleSignInResult(account, new Status(Status.SUCCESS));
		return new GoogleSignInResult(null, new Status(failure != 0 ? failure : GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
	}
}
