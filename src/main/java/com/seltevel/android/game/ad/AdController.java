/*
 * A singleton that coordinates banner, interstitial and rewarded ads for one Activity, driven by
 * lifecycle calls that it passes on to Chartboost and to the registered AdViewListener channels.
 * Banner channels sit in a list with a current index: onChangeChannel hides the current banner,
 * clears the adLayout container and advances the index, then DoChangeChannel has the chosen
 * listener prepare its view and calls requestPeriodicalAd. Listeners report back through
 * onAdViewReady and onAdLoaded, which decide whether the banner is shown. Every load and show is
 * gated by shared flags: consent (needed and allowed), isPaused, the saved isAdDisabled and the
 * one-way disableAllAds. Most lifecycle and ad methods log exceptions through Util.loge instead of
 * throwing them.
 */
package com.seltevel.android.game.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.util.Util;
import com.valroren.android.util.NativeUtil;

import java.util.ArrayList;

public class AdController {
    /**
     * Created eagerly, so its state outlives any one Activity; onCreate stores each new Activity,
     * and the init flags keep the SDKs from being started twice.
     */
    private static AdController ourInstance = new AdController();

    private Activity activity;
    /**
     * Set by onAdViewReady; when non-null, IsAdViewReady lets banner show, hide and load calls go
     * ahead.
     */
    private View adView;

    private ArrayList<AdViewListener> adChannels = new ArrayList<>();
    private Handler adTimerHandler;
    private int adChannelIndex = 0;

    /**
     * Bundle key under which isAdDisabled is saved and restored across Activity recreation.
     */
    private final String KEY_AD_STATE = "AdControllerState";

    private boolean changingAdChannel = false;
    private boolean m_isAdNeedConsent = false;
    private boolean m_isAdConsentAllowed = false;
    private boolean isRewardedAdsDisabled = false;
    /**
     * Read only by isWatchToEarnEnabled; showRewardedAd does not check it.
     */
    private boolean allowNextReward = true;

    /**
     * Each flag is set only after its SDK call returns, so an init that throws is retried on the
     * next onCreate.
     */
    private boolean isAppLovinDone;
    private boolean isChartboostDone;
    private boolean isPaused = false;

    private boolean isAdDisabled = false;

    public static AdController getInstance() {
        return ourInstance;
    }

    private AdController() {
    }

    /**
     * Channels are registered only on the first call, while the Handler and SDK init are guarded
     * separately. With the single channel, the index goes from -1 to 0 in onChangeChannel; 0
     * differs from -1, so DoChangeChannel runs.
     */
    public void onCreate(Activity mainActivity, Bundle savedInstanceState) {
        try {
            activity = mainActivity;
            // A no-argument Handler binds to the calling thread's Looper, which is the UI thread
            // when called from Activity.onCreate; it is kept so onDestroy can remove runnables
            // posted through it.
            if (adTimerHandler == null)
                adTimerHandler = new Handler();

            InitChartboost();
            InitAppLovin();

            boolean isDebugHideAd = false;
            if (!isDebugHideAd) {
                if (adChannels.size() == 0) {
                    adChannels.add(new AdMobViewListener(AdController.this));

                    // onChangeChannel advances the index, so start before the first channel
                    adChannelIndex = -1;
                    onChangeChannel();
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }

        // A separate try means a failure during ad setup still lets the saved disabled state be
        // restored.
        try {
            if (savedInstanceState != null && savedInstanceState.containsKey(KEY_AD_STATE)) {
                setAdDisabled(savedInstanceState.getBoolean(KEY_AD_STATE), "AdController.onCreate");
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void InitChartboost() {
        try {
            // The consent value is read only on the first initialisation; later calls to
            // setAdNeedConsent do not reach Chartboost. Behavioral use is reported only when the
            // user allowed personalized ads.
            if (!isChartboostDone) {
                if (m_isAdNeedConsent) {
                    Chartboost.setPIDataUseConsent(activity, m_isAdConsentAllowed && !GameConfig.NON_PERSONALIZED_AD
                            ? Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL : Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
                } else {
                    Chartboost.setPIDataUseConsent(activity, Chartboost.CBPIDataUseConsent.UNKNOWN);
                }

                // The app is started with its id and signature before Chartboost's own onCreate is
                // forwarded.
                Chartboost.startWithAppId(activity, GameConfig.CHARTBOOST_APP_ID, GameConfig.CHARTBOOST_APP_SIGNATURE);
                Chartboost.onCreate(activity);
                isChartboostDone = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void InitAppLovin() {
        try {
            if (!isAppLovinDone) {
                AppLovinSdk.initializeSdk(activity);
                isAppLovinDone = true;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Saves isAdDisabled so onCreate can restore it; disableAllAds is not saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putBoolean(KEY_AD_STATE, isAdDisabled());
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns null when the index is outside the list, for example -1 or any index into an empty
     * list, because the IndexOutOfBoundsException is swallowed.
     */
    public AdViewListener getCurrentAdViewListener() {
        AdViewListener adViewListener = null;
        try {
            adViewListener = adChannels.get(adChannelIndex);
        } catch (Exception e) {
        }
        return adViewListener;
    }


    /**
     * Destroys every channel, not only the current one, then drops any pending timerRun before
     * Chartboost is told.
     */
    public void onDestroy() {
        try {
            for (AdViewListener adViewListener : adChannels) {
                adViewListener.onDestroy();
            }

            if (adTimerHandler != null)
                adTimerHandler.removeCallbacks(timerRun);
        } catch (Exception e) {
            Util.loge(e);
        }

        try {
            Chartboost.onDestroy(activity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Index rotation wraps to 0. With two channels at index 1, the index becomes 2, wraps to 0,
     * differs from 1, and the switch runs. With one channel at 0, it wraps back to 0, and since
     * the size is not above 1, nothing is rescheduled.
     */
    public void onChangeChannel() {
        try {
            if (IsAdViewReady()) {
                // The current banner is hidden before the container is emptied, so the old
                // listener's view is not left showing.
                ShowAdView(false);
            }
            // The adLayout container is emptied of the previous channel's views before the next
            // channel prepares its own.
            LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
            if (adLayout != null)
                adLayout.removeAllViews();

            int preIndex = adChannelIndex;
            adChannelIndex++;
            if (adChannelIndex < 0 || adChannelIndex >= adChannels.size())
                adChannelIndex = 0;
            if (preIndex == adChannelIndex) {
                if (adChannels.size() > 1)
                    DelayedChangeChannel();
            } else {
                DoChangeChannel();
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Removing the callback first keeps only one pending switch, so repeated calls restart the
     * 10-second wait instead of stacking runs.
     */
    private void DelayedChangeChannel() {
        final long INTERVAL = 10 * 1000;
        try {
            adTimerHandler.removeCallbacks(timerRunDelayedChangeChannel);
            adTimerHandler.postDelayed(timerRunDelayedChangeChannel, INTERVAL);
        } catch (Exception e) {
            Util.loge(e);
        }
    }


    /**
     * If no listener exists at the index, nothing is prepared and changingAdChannel stays true.
     */
    private void DoChangeChannel() {
        try {
            changingAdChannel = true;
            AdViewListener adViewListener = getCurrentAdViewListener();
            if (adViewListener != null) {
                adViewListener.prepareAdView(activity);
                requestPeriodicalAd();
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Set only by checkAdDisabled and never cleared here, so it works as a one-way switch for this
     * singleton's lifetime.
     */
    private boolean disableAllAds = false;

    /**
     * Requests another ad unless all ads are off; onDestroy removes it from the handler.
     */
    final private Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (!disableAllAds) {
                    requestPeriodicalAd();
                }
            } catch (Exception e) {
                Util.loge(e);
            }
        }
    };

    /**
     * Carries out the channel switch deferred by DelayedChangeChannel.
     */
    final private Runnable timerRunDelayedChangeChannel = new Runnable() {
        @Override
        public void run() {
            try {
                DoChangeChannel();
            } catch (Exception e) {
                Util.loge(e);
            }
        }
    };

    private boolean IsAdViewReady() {
        return adView != null;
    }


    private void ShowAdView(boolean isShow) {
        try {
            AdViewListener adViewListener = getCurrentAdViewListener();
            if (adViewListener != null) {
                if (isShow) {
                    adViewListener.ShowView();
                } else {
                    adViewListener.HideView();
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onAdViewReady(View view) {
        try {
            adView = view;
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Only the current channel loads a banner, while prepareInterstitialAd prepares interstitials
     * on every channel.
     */
    private void loadAd() {
        try {
            if (!disableAllAds) {
                AdViewListener adViewListener = getCurrentAdViewListener();
                adViewListener.loadAd();
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    private void prepareInterstitialAd() {
        try {
            if (!disableAllAds) {
                for (AdViewListener adViewListener : adChannels) {
                    adViewListener.prepareInterstitialAd();
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Channels are tried in list order, stopping at the first whose showInterstitialAd returns
     * true. If consent is needed and not given, nothing is shown.
     */
    public void showInterstitialAd() {
        try {
            if (disableAllAds)
                return;

            if (!m_isAdNeedConsent || m_isAdConsentAllowed) {
                for (AdViewListener adViewListener : adChannels) {
                    if (adViewListener.showInterstitialAd())
                        break;
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Same first-success order as interstitials, gated by consent and isRewardedAdsDisabled but
     * not by disableAllAds.
     */
    public void showRewardedAd() {
        try {
            if (m_isAdNeedConsent && !m_isAdConsentAllowed)
                return;
            if (isRewardedAdsDisabled)
                return;

            for (AdViewListener adViewListener : adChannels) {
                if (adViewListener.showRewardedAd())
                    break;
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * Returns false when consent is missing, rewarded ads are disabled or the next reward is
     * blocked; otherwise it returns true as soon as any channel reports a loaded rewarded ad. An
     * exception leaves the result false.
     */
    public boolean isWatchToEarnEnabled() {
        boolean isEnabled = false;
        try {
            if (m_isAdNeedConsent && !m_isAdConsentAllowed)
                return isEnabled;
            if (isRewardedAdsDisabled)
                return isEnabled;
            if (!allowNextReward)
                return isEnabled;

            for (AdViewListener adViewListener : adChannels) {
                if (adViewListener.isRewardedAdLoaded()) {
                    isEnabled = true;
                    break;
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
        return isEnabled;
    }

    /**
     * Pushes the current watch-to-earn availability to the native side.
     */
    public void checkWatchToEarnEnabled() {
        try {
            NativeUtil.enableWatchToEarn(isWatchToEarnEnabled());
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public boolean isAdNeedConsent() {
        return m_isAdNeedConsent;
    }

    public boolean isAdConsentAllowed() {
        return m_isAdConsentAllowed;
    }

    /**
     * Updates the flag that every consent check here reads and mirrors it to the native side.
     */
    public void setAdNeedConsent(boolean enabled) {
        m_isAdNeedConsent = enabled;

        NativeUtil.enableAdNeedConsent(m_isAdNeedConsent);
    }

    public void setAdConsentAllowed(boolean enabled) {
        m_isAdConsentAllowed = enabled;

        NativeUtil.enableAdConsentAllowed(m_isAdConsentAllowed);
    }

    public boolean isRewardedAdsDisabled() {
        return isRewardedAdsDisabled;
    }

    public void setRewardedAdsDisabled(boolean rewardedAdsDisabled) {
        isRewardedAdsDisabled = rewardedAdsDisabled;
    }

    public boolean isAllowNextReward() {
        return allowNextReward;
    }

    public void setAllowNextReward(boolean allowNextReward) {
        this.allowNextReward = allowNextReward;
    }

    /**
     * The consent check comes first. A banner loads only when a view exists, the Activity is not
     * paused and ads are not disabled, but interstitials are prepared even while paused or
     * disabled, skipped only under disableAllAds.
     */
    public void requestPeriodicalAd() {
        try {
            if (m_isAdNeedConsent && !m_isAdConsentAllowed)
                return;

            if (IsAdViewReady() && !isPaused && !isAdDisabled && !disableAllAds) {
                loadAd();
            }
            prepareInterstitialAd();
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * isPaused is set before the empty check, so later requests stop loading. With no channels,
     * the method returns before Chartboost.onPause is reached.
     */
    public void onPause() {
        try {
            isPaused = true;

            if (adChannels.size() == 0)
                return;

            if (IsAdViewReady())
                ShowAdView(false);
            AdViewListener adViewListener = getCurrentAdViewListener();
            adViewListener.onPause();
        } catch (Exception e) {
            Util.loge(e);
        }

        try {
            Chartboost.onPause(activity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * isPaused is cleared before the early returns, so a later setAdDisabled(false) can load
     * again. Those returns, taken when ads are disabled or there are no channels, also skip
     * Chartboost.onResume.
     */
    public void onResume() {
        try {
            isPaused = false;

            if (isAdDisabled)
                return;
            if (disableAllAds)
                return;

            if (adChannels.size() == 0)
                return;

            if (IsAdViewReady())
                ShowAdView(true);
            AdViewListener adViewListener = getCurrentAdViewListener();
            adViewListener.onResume();

            requestPeriodicalAd();
        } catch (Exception e) {
            Util.loge(e);
        }

        try {
            Chartboost.onResume(activity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public boolean isAdDisabled() {
        return isAdDisabled;
    }

    /**
     * Acts only on a change. Restoring true while already disabled does nothing.
     */
    public void setAdDisabled(boolean isAdDisabled, String title) {
        try {
            if (this.isAdDisabled != isAdDisabled) {
                forceSetAdDisabled(isAdDisabled);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * The field is assigned before requestPeriodicalAd, so the request sees the new value. While
     * disableAllAds is set, passing false still takes the pause-and-hide branch.
     */
    private void forceSetAdDisabled(boolean isAdDisabled) {
        try {
            AdViewListener adViewListener = getCurrentAdViewListener();
            {
                this.isAdDisabled = isAdDisabled;
                if (this.isAdDisabled || disableAllAds) {
                    if (adViewListener != null)
                        adViewListener.onPause();
                    if (IsAdViewReady())
                        ShowAdView(false);
                } else {
                    if (adViewListener != null)
                        adViewListener.onResume();
                    if (IsAdViewReady())
                        ShowAdView(true);
                    requestPeriodicalAd();
                }
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    /**
     * When consent is needed and not given, banner visibility is left untouched. Otherwise the
     * banner shows only if neither isAdDisabled nor disableAllAds is set.
     */
    public void onAdLoaded() {
        try {
            if (m_isAdNeedConsent && !m_isAdConsentAllowed)
                return;
            if (IsAdViewReady()) {
                if (changingAdChannel) {
                    changingAdChannel = false;
                }

                if (disableAllAds)
                    ShowAdView(false);
                else
                    ShowAdView(!isAdDisabled);
            }
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onStart() {
        try {
            Chartboost.onStart(activity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }

    public void onStop() {
        try {
            Chartboost.onStop(activity);
        } catch (Exception e) {
            Util.loge(e);
        }
    }


    /**
     * Returns true only when Chartboost consumes the back press; an exception gives false, so the
     * caller's default handling runs.
     */
    public boolean onBackPressed() {
        try {
            if (Chartboost.onBackPressed())
                return true;
        } catch (Exception e) {
            Util.loge(e);
        }
        return false;
    }

    /**
     * disableAllAds is set before setAdDisabled, so the forced pause path applies. It is set even
     * when isAdDisabled is already true and setAdDisabled does nothing.
     */
    public void checkAdDisabled() {
        try {
            disableAllAds = true;
            setAdDisabled(true, "AdController.checkAdDisabled");
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
