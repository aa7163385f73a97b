/* Stand-in for Google Mobile Ads (not served by any registry): an ad request keeps the network
 * extras bundles it was built with; runs read the request last sent by any load via getLastRequest(). */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
	private static AdRequest lastRequest;

	private final Map<Class<?>, Bundle> networkExtras;

	private AdRequest(Map<Class<?>, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
		return networkExtras.get(adapterClass);
	}

	/** The request passed to the latest AdView, InterstitialAd or rewarded video load; null before any. */
	public static AdRequest getLastRequest() {
		return lastRequest;
	}

	static void sent(AdRequest request) {
		lastRequest = request;
	}

	public static final class Builder {
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			networkExtras.put(adapterClass, extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<>(networkExtras));
		}
	}
}
