/* Stand-in for the Google ads consent SDK (not served by any registry): answers the region and the
 * consent status that a run sets (setInEea, setStatus; by default outside the EEA and UNKNOWN);
 * a closed ConsentForm stores the user's choice here. Updates answer on the main looper. */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
	private static final ConsentInformation instance = new ConsentInformation();
	private static boolean inEea = false;
	private static ConsentStatus status = ConsentStatus.UNKNOWN;

	private ConsentInformation() {
	}

	public static ConsentInformation getInstance(Context context) {
		return instance;
	}

	/** Whether the device counts as in the EEA (or of unknown location). */
	public static void setInEea(boolean isInEea) {
		inEea = isInEea;
	}

	/** The consent status that updates answer. */
	public static void setStatus(ConsentStatus consentStatus) {
		status = consentStatus;
	}

	public static ConsentStatus getStatus() {
		return status;
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return inEea;
	}

	/**
	 * The publisher ids are ignored and the update never fails, unlike the SDK, which asks a
	 * server and can call onFailedToUpdateConsentInfo.
	 */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(status);
			}
		});
	}
}
