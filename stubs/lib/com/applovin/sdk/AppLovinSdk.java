/* Stand-in for the AppLovin SDK (not served by any registry): SDK start. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
	private static boolean initialized = false;

	private AppLovinSdk() {
	}

	public static void initializeSdk(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
