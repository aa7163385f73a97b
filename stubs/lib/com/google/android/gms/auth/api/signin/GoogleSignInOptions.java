/* Stand-in for Google Sign-In (not served by any registry): what a sign-in asks for;
 * DEFAULT_SIGN_IN asks for the user's id and basic profile. */
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

	private final Set<String> requested;

	private GoogleSignInOptions(Set<String> requested) {
		this.requested = Collections.unmodifiableSet(requested);
	}

	public Set<String> getRequested() {
		return requested;
	}

	public static final class Builder {
		private final Set<String> requested = new LinkedHashSet<>();

		private Builder() {
		}

		public Builder(GoogleSignInOptions options) {
			requested.addAll(options.requested);
		}

		private Builder requestId() {
			requested.add("openid");
			return this;
		}

		private Builder requestProfile() {
			requested.add("profile");
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(new LinkedHashSet<>(requested));
		}
	}
}
