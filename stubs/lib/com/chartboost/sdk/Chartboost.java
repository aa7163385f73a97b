/* Stand-in for the Chartboost SDK (not served by any registry): takes the SDK start, the data-use
 * consent (kept for getPIDataUseConsent) and the host activity's lifecycle as the app reports
 * them. No Chartboost ad is ever shown. */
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

	private Chartboost() {
	}

	public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
		dataUseConsent = consent;
	}

	public static CBPIDataUseConsent getPIDataUseConsent() {
		return dataUseConsent;
	}

	/**
	 * Does nothing in this stub, unlike Chartboost, which checks the app id and signature with its
	 * servers and starts a session.
	 */
	public static void startWithAppId(Activity activity, String id, String signature) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** Closes a Chartboost ad on screen, if any; this app shows none, so the key is never taken. */
	public static boolean onBackPressed() {
		return false;
	}
}
