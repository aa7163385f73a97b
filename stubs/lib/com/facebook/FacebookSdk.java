/* Stand-in for the Facebook SDK (not served by any registry): SDK start; a login needs it. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		// Only keeps the application context, unlike the Facebook SDK, which also reads the app id
		// from the manifest and starts its services.
		applicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
