/* Stand-in for Google Mobile Ads (not served by any registry): what a rewarded video pays. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();

	int getAmount();
}
