/* Stand-in for the Facebook SDK (not served by any registry): app activation events, which
 * it takes and sends nowhere. */
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
