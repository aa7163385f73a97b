/* Stand-in for the AdMob mediation adapter (not served by any registry): only its class is used,
 * as the key of an AdRequest's network extras bundle. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() {
	}
}
