/* Stand-in for the Facebook SDK (not served by any registry): app activation events; runs read
 * whether the app is active now. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
	private static boolean activated = false;

	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
		activated = true;
	}

	public static void deactivateApp(Context context) {
		activated = false;
	}

	public static boolean isActivated() {
		return activated;
	}
}
