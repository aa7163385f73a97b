/* Stand-in for Google Sign-In (not served by any registry): a signed-in account; runs make one
 * and hand it to GoogleSignInApi.setAccount. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
	private final String id;
	private final String displayName;
	private final String givenName;
	private final String familyName;
	private final Uri photoUrl;

	public GoogleSignInAccount(String id, String displayName, String givenName, String familyName, Uri photoUrl) {
		this.id = id;
		this.displayName = displayName;
		this.givenName = givenName;
		this.familyName = familyName;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	/** Null when the account has no photo. */
	public Uri getPhotoUrl() {
		return photoUrl;
	}
}
