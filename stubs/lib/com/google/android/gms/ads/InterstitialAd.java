/* Stand-in for Google Mobile Ads (not served by any registry): a full-screen ad; every load fills
 * (onAdLoaded on the main looper), and show() opens and at once closes it (onAdOpened, then
 * onAdClosed, on the main looper), after which a new load is needed; runs read how many were shown
 * (getShownCount). */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private static int shownCount = 0;

	private AdListener adListener;
	private boolean loading = false;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/**
	 * The unit id is ignored here, while the SDK's loadAd throws IllegalStateException when none
	 * was set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		AdRequest.sent(request);
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loading = false;
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	/** How many interstitials any InterstitialAd has shown in this run. */
	public static int getShownCount() {
		return shownCount;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		shownCount++;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdClosed();
				}
			}
		});
	}
}
