/* Stand-in for Google Sign-In (not served by any registry): the sign-in intent and its result. The
 * sign-in screen answers with the account a run sets (setAccount), else the user cancels; the run
 * delivers the screen's result to the activity (e.g. Robolectric's receiveResult), whatever its
 * result code and data. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private static GoogleSignInAccount account;

	/** The account the sign-in screen answers with; null means the user cancels. */
	public static void setAccount(GoogleSignInAccount signInAccount) {
		account = signInAccount;
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (account != null)
			return new GoogleSignInResult(account, new Status(Status.SUCCESS));
		return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
	}
}
