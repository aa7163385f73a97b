/* Stand-in for Google Mobile Ads (not served by any registry): SDK start and the rewarded video.
 * Every rewarded load fills (onRewardedVideoAdLoaded on the main looper); show() plays the video
 * through on the main looper: opened, started, completed, onRewarded with the reward a run sets
 * (setReward; by default 10 "chips"), then closed, after which a new load is needed; runs read how
 * many videos were shown (getRewardedShownCount). */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
	private static String rewardType = "chips";
	private static int rewardAmount = 10;
	private static int rewardedShownCount = 0;

	private MobileAds() {
	}

	/**
	 * Nothing is started here, unlike the SDK, which initializes itself with the given app id.
	 */
	public static void initialize(Context context, String applicationCode) {
	}

	/** Sets what a rewarded video pays from now on. */
	public static void setReward(String type, int amount) {
		rewardType = type;
		rewardAmount = amount;
	}

	/** How many rewarded videos have been shown in this run. */
	public static int getRewardedShownCount() {
		return rewardedShownCount;
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		// Each call gives a new instance with its own listener and loaded state, unlike the SDK,
		// which returns one shared instance.
		return new Rewarded();
	}

	private static final class Rewarded implements RewardedVideoAd {
		private RewardedVideoAdListener listener;
		private boolean loaded = false;
		private boolean destroyed = false;

		@Override
		public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
			this.listener = listener;
		}

		@Override
		public void loadAd(String adUnitId, AdRequest request) {
			AdRequest.sent(request);
			post(new Runnable() {
				@Override
				public void run() {
					loaded = true;
					listener.onRewardedVideoAdLoaded();
				}
			});
		}

		@Override
		public boolean isLoaded() {
			return loaded;
		}

		@Override
		public void show() {
			if (!loaded)
				return;
			loaded = false;
			rewardedShownCount++;
			final String type = rewardType;
			final int amount = rewardAmount;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onRewardedVideoAdOpened();
					listener.onRewardedVideoStarted();
					listener.onRewardedVideoCompleted();
					listener.onRewarded(new RewardItem() {
						@Override
						public String getType() {
							return type;
						}

						@Override
						public int getAmount() {
							return amount;
						}
					});
					listener.onRewardedVideoAdClosed();
				}
			});
		}

		// No video plays between show() and close here, so there is nothing to pause or resume.
		@Override
		public void pause(Context context) {
		}

		@Override
		public void resume(Context context) {
		}

		@Override
		public void destroy(Context context) {
			destroyed = true;
		}

		/** Events go to the listener on the main looper, and none after destroy. */
		private void post(final Runnable event) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!destroyed && listener != null)
						event.run();
				}
			});
		}
	}
}
