/* Stand-in for the Facebook SDK (not served by any registry): a Facebook user's profile and the
 * current (logged-in) one; a change of the current profile is told to the active ProfileTrackers.
 * Runs make one for LoginManager.setAccount. */
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public final class Profile {
	private static Profile currentProfile;

	private final String id;
	private final String firstName;
	private final String lastName;
	private final String name;
	private final Uri pictureUri;

	public Profile(String id, String firstName, String lastName, String name, Uri pictureUri) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.name = name;
		this.pictureUri = pictureUri;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile oldProfile = currentProfile;
		currentProfile = profile;
		if (oldProfile != profile) {
			for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.tracking))
				tracker.onCurrentProfileChanged(oldProfile, profile);
		}
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return name;
	}

	/** The profile's picture URI asking for the given size. */
	public Uri getProfilePictureUri(int width, int height) {
		// Appends the size to the URI given when the profile was made, unlike the Facebook SDK,
		// which builds the Graph API picture URL from the profile id.
		return pictureUri.buildUpon()
				.appendQueryParameter("width", String.valueOf(width))
				.appendQueryParameter("height", String.valueOf(height))
				.build();
	}
}
