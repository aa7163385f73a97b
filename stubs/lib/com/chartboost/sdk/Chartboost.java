/* Stand-in for the Chartboost SDK (not served by any registry): SDK start, the data-use consent
 * and the host activity's lifecycle, as the app reports them. No Chartboost ad is ever shown. */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

public final class Chartboost {
	public enum CBPIDataUseConsent {
		UNKNOWN,
		NO_BEHAVIORAL,
		YES_BEHAVIORAL
	}

	private static CBPIDataUseConsent dataUseConsent = CBPIDataUseConsent.UNKNOWN;
	private static String appId;
	private static Activity hostActivity;
	private static boolean resumed = false;

	private Chartboost() {
	}

	public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
		dataUseConsent = consent;
	}

	public static CBPIDataUseConsent getPIDataUseConsent(Context context) {
		return dataUseConsent;
	}

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
		hostActivity = activity;
	}

	public static boolean isSdkStarted() {
		return appId != null;
	}

	public static void onCreate(Activity activity) {
		hostActivity = activity;
	}

	public static void onStart(Activity activity) {
		hostActivity = activity;
	}

	public static void onResume(Activity activity) {
		hostActivity = activity;
		resumed = true;
	}

	public static void onPause(Activity activity) {
		if (activity == hostActivity)
			resumed = false;
	}

	public static void onStop(Activity activity) {
		if (activity == hostActivity)
			resumed = false;
	}

	public static void onDestroy(Activity activity) {
		if (activity == hostActivity) {
			hostActivity = null;
			resumed = false;
		}
	}

	/** Closes a Chartboost ad on screen, if any; this app shows none, so the key is never taken. */
	public static boolean onBackPressed() {
		return false;
	}

	/** Whether the host activity is in the foreground. */
	public static boolean isHostResumed() {
		return hostActivity != null && resumed;
	}
}
