/*
 * Serves AdMob banner, interstitial and rewarded video ads on behalf of an AdController. The
 * constructor initializes the SDK and starts loading the interstitial and rewarded ads.
 * setupAdView builds a banner inside the activity's adLayout, and loadAd requests a banner and
 * tops up the rewarded ad. A banner failure with code 1 is retried at the smaller BANNER size; any
 * other failure asks the controller to change channel. While an interstitial or rewarded ad is on
 * screen the controller's ads are disabled, and they are re-enabled when it closes; the rewarded
 * amount is stored in onRewarded and granted only on close.
 */
package com.seltevel.android.game.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.util.Util;
import com.valroren.android.util.GameAccountUtil;
import com.valroren.android.util.NativeUtil;

import java.util.Calendar;

public class AdMobViewListener extends AdViewListener {
    /**
     * One listener is shared by every banner AdView this class creates, so a banner rebuilt after
     * a failure keeps the same callbacks.
     */
    private AdMobListener listener = new AdMobListener();
    private LinearLayout adLayout;
    private AdView adView;
    /**
     * Size of the current banner; onAdFailedToLoad compares it with BANNER to decide whether a
     * smaller retry is still left.
     */
    private AdSize adSize;
    private InterstitialAd interstitialAd = null;

    private Calendar lastLoadTime = null;

    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Chips stored by onRewarded and granted and reset to zero when the ad closes; zero means
     * nothing to grant.
     */
    private int mRewardedChipAmount = 0;
    /**
     * Cached loaded state: set from the SDK when an ad loads and cleared when one opens;
     * isRewardedAdLoaded reads only this field.
     */
    private boolean mIsRewardedAdLoaded = false;
    /**
     * Stops a second rewarded load from starting while one is in flight; it is cleared on load, on
     * failure, or when the request throws.
     */
    private boolean mIsRewardedAdLoading = false;

    public AdMobViewListener(AdController controller) {
        super(controller);
        // The SDK is initialized before the prepare calls below create the interstitial and
        // rewarded ad objects.
        MobileAds.initialize(controller.getActivity(), GameConfig.ADMOB_APP_ID);
        prepareInterstitialAd();
        prepareRewardedAd();
    }

    @Override
    protected View setupAdView(Activity ac) {
        // Starts at FULL_BANNER so that a code 1 failure can still fall back to BANNER.
        adSize = AdSize.FULL_BANNER;
        createAdView(ac, adSize);
        return adView;
    }

    private void createAdView(Activity ac, AdSize size) {
        try {
            adLayout = ac.findViewById(R.id.adLayout);

            // Removing and destroying the old banner lets the failure listener call this method
            // again without stacking two AdViews in the layout.
            if (adView != null) {
                adLayout.removeView(adView);
                adView.destroy();
                adView = null;
            }

            adSize = size;

            adView = new AdView(ac);
            adView.setAdUnitId(GameConfig.ADMOB_ID_FOR_GOOGLE_PLAY);
            adView.setAdSize(adSize);

            adLayout.addView(adView);
            adView.setAdListener(listener);

            // The controller gets the layout here, and prepareAdView then reports the returned
            // AdView as well.
            controller.onAdViewReady(adLayout);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public void HideView() {
        try {
            // INVISIBLE hides the banner but keeps its space in the layout, and the transparent
            // background hides the black strip that ShowView sets.
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            adView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public void ShowView() {
        try {
            adLayout.setBackgroundColor(Color.BLACK);
            adView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Pauses the banner and the rewarded ad together with the activity, since both are
            // tied to it.
            super.onPause();
            if (adView != null)
                adView.pause();
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.pause(controller.getActivity());
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (adView != null)
                adView.resume();
            if (mRewardedVideoAd != null)
                mRewardedVideoAd.resume(controller.getActivity());
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Each ad is nulled after destroy so the null checks in onPause, onResume and loadAd
            // skip it afterwards.
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(controller.getActivity());
                mRewardedVideoAd = null;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private AdRequest BuildAdRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads, and it is added to every
        // request this class builds.
        if (GameConfig.NON_PERSONALIZED_AD) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return adRequestBuilder.build();
    }

    @Override
    public void loadAd() {
        try {
            // With no banner built there is nothing to request, so the controller switches channel
            // at once.
            if(adView != null)
                adView.loadAd(BuildAdRequest());
            else
                controller.onChangeChannel();
        } catch(Exception e) {
            Util.loge(e);
            controller.onChangeChannel();
        }
        // The rewarded top-up has its own try block, so a banner failure does not stop it.
        try {
            loadRewardedVideoAd();
        } catch(Exception e) {
            Util.loge(e);
        }
    }

    private class AdMobListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Util.logi("AdMobListener", "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Util.logi("AdMobListener", "onAdFailedToLoad");

            try {
                // createAdView only rebuilds the view and makes no request; the next loadAd call
                // requests it. Trace: FULL_BANNER fails with 1, so the view is rebuilt as BANNER;
                // a second code 1 failure finds adSize equal to BANNER and changes channel.
                if (errorCode == 1 && adSize != AdSize.BANNER) {
                    //try smaller size before trying other ad channel
                    createAdView(controller.getActivity(), AdSize.BANNER);
                } else
                    controller.onChangeChannel();
            } catch(Exception e) {
                Util.loge(e);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Util.logi("AdMobListener", "onAdLeftApplication");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                controller.onAdLoaded();
                Util.logi("AdMobListener", "onAdLoaded");
            } catch(Exception e) {
                Util.loge(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Util.logi("AdMobListener", "onAdOpened");
        }
    }

    @Override
    public void prepareInterstitialAd() {
        try {
            // The interstitial and its listener are created once; later calls only start a load
            // when no ad is ready.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(controller.getActivity());
                interstitialAd.setAdUnitId(GameConfig.ADMOB_INTERSTITIAL_ID);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        requestNewInterstitial();
                        // Closing starts loading the next interstitial and re-enables the ads that
                        // showInterstitialAd disabled.
                        controller.setAdDisabled(false, "prepareInterstitialAd");
                    }
                });
            }

            if (!interstitialAd.isLoaded())
                requestNewInterstitial();

        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void requestNewInterstitial() {
        try {
            // Skipping the request while a load is in flight avoids a duplicate request.
            if (!interstitialAd.isLoading()) {
                interstitialAd.loadAd(BuildAdRequest());
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public boolean showInterstitialAd() {
        try {
            if(interstitialAd.isLoaded())
            {
                // Ads are disabled before show and re-enabled by the listener's onAdClosed.
                controller.setAdDisabled(true, "showInterstitialAd");
                interstitialAd.show();
                return true;
            }
            else
            {
                // With no ad ready it starts a load and returns false, so the caller knows nothing
                // was shown.
                requestNewInterstitial();
            }
        } catch (Exception e) {
            Util.loge(e);
        }

        return false;
    }

    @Override
    public void prepareRewardedAd() {
        try {
            // The SDK instance and its listener are set up only once, but every call still tries
            // to top up the load.
            if (mRewardedVideoAd == null) {
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(controller.getActivity());

                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        try {
                            mIsRewardedAdLoading = false;
                            // The flag is read back from the SDK rather than set to true.
                            mIsRewardedAdLoaded = mRewardedVideoAd.isLoaded();
                        } catch (Exception e) {
                            Util.loge(e);
                        }

                        // Tells the native side whether watch-to-earn can be offered, based on the
                        // cached flag just updated.
                        checkWatchToEarnEnabled();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        // Here only means AdMob server accept the request and serve the ad.
                        // User could still close it before earning any reward.
                        mRewardedChipAmount = 0;
                        mIsRewardedAdLoaded = false; //force next check to check from AdMob
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        try {
                            // The next ad starts loading before the reward is granted, and a
                            // failure here does not block the grant.
                            loadRewardedVideoAd();
                        } catch (Exception e) {
                            Util.loge(e);
                        }

                        try {
                            // A grant happens only if onRewarded ran before the close. The reset
                            // means a later close with no reward grants nothing.
                            if (mRewardedChipAmount > 0)
                                GameAccountUtil.getAdRewardedBonus(mRewardedChipAmount);

                            mRewardedChipAmount = 0;
                        } catch (Exception e) {
                            Util.loge(e);
                        }

                        // Re-enables the ads that showRewardedAd disabled.
                        controller.setAdDisabled(false, "onRewardedVideoAdClosed");
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        //remember the reward; the bonus is requested when the ad closes
                        try {
                            // If the amount cannot be read it falls back to 0, which the floor
                            // below then raises to 10.
                            mRewardedChipAmount = rewardItem.getAmount();
                        } catch (Exception e) {
                            mRewardedChipAmount = 0;
                        }

                        //reward at least 10 chips
                        if (mRewardedChipAmount < 10)
                            mRewardedChipAmount = 10;
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        // Only the loading flag is cleared, so a later loadRewardedVideoAd can
                        // retry; the loaded flag and watch-to-earn state are left unchanged.
                        mIsRewardedAdLoading = false;
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });
            }

            //start loading an ad
            loadRewardedVideoAd();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    @Override
    public boolean showRewardedAd() {
        try {
            // Checks the SDK directly rather than the cached flag, which may be stale.
            if(mRewardedVideoAd.isLoaded())
            {
                controller.setAdDisabled(true, "showRewardedAd");
                mRewardedVideoAd.show();
                return true;
            }
            else
            {
                requestRewardedVideoAd();
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        return false;
    }

    private void requestRewardedVideoAd() {
        try {
            if (!mIsRewardedAdLoading) {
                // The flag is set before loadAd so a nested call is ignored, and the catch resets
                // it so a thrown request does not block later loads.
                mIsRewardedAdLoading = true;
                mRewardedVideoAd.loadAd(GameConfig.ADMOB_REWARDED_AD_ID, BuildAdRequest());
            }
        } catch (Exception e) {
            mIsRewardedAdLoading = false;
            Util.loge(e);
        }
    }

    @Override
    public boolean isRewardedAdLoaded() {
        boolean isLoaded = false;
        try {
            // Returns the cached flag, which holds its value until the next load callback and is
            // false from the moment an ad opens.
            isLoaded = mIsRewardedAdLoaded;
        } catch (Exception e) {
            Util.loge(e);
        }
        return isLoaded;
    }

    private void checkWatchToEarnEnabled() {
        try {
            if (isRewardedAdLoaded())
                NativeUtil.enableWatchToEarn(true);
            else
                NativeUtil.enableWatchToEarn(false);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * A request is made only when the instance exists, no load is in flight and no ad is ready. It
     * is called from prepareRewardedAd, loadAd and on ad close.
     */
    private void loadRewardedVideoAd() {
        try {
            if(mRewardedVideoAd != null && !mIsRewardedAdLoading && !mRewardedVideoAd.isLoaded())
                requestRewardedVideoAd();
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
