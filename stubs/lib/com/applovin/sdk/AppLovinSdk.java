/* Stand-in for the AppLovin SDK (not served by any registry): SDK start, which needs nothing here. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
	private AppLovinSdk() {
	}

	public static void initializeSdk(Context context) {
	}
}
