/* Stand-in for Firebase Remote Config (not served by any registry): its settings. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
	private final boolean developerModeEnabled;

	private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
		this.developerModeEnabled = developerModeEnabled;
	}

	public boolean isDeveloperModeEnabled() {
		return developerModeEnabled;
	}

	public static class Builder {
		private boolean developerModeEnabled = false;

		public Builder setDeveloperModeEnabled(boolean enabled) {
			developerModeEnabled = enabled;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(developerModeEnabled);
		}
	}
}
