/* Stand-in for Firebase Remote Config (not served by any registry): what getInfo() tells. */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
	private final FirebaseRemoteConfigSettings configSettings;

	FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
		this.configSettings = configSettings;
	}

	public FirebaseRemoteConfigSettings getConfigSettings() {
		return configSettings;
	}
}
