/* Stand-in for Google Sign-In (not served by any registry): what a sign-in asks for;
 * DEFAULT_SIGN_IN asks for the user's id and basic profile, which the stand-in's sign-in does not read. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	private GoogleSignInOptions() {
	}

	public static final class Builder {
		/**
		 * The options given here are dropped, while the SDK's builder starts from them.
		 */
		public Builder(GoogleSignInOptions options) {
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
