/*
 * Base for an ad channel: it holds the AdController and the ad view, declares the show, load and
 * destroy operations that subclasses implement, and gives empty pause and resume hooks.
 * prepareAdView builds the view once through setupAdView and reports it.
 */
package com.seltevel.android.game.ad;

import android.app.Activity;
import android.view.View;

import com.seltevel.util.Util;

public abstract class AdViewListener {
    protected AdController controller;
    protected View view;

    public AdViewListener() {

    }

    protected abstract View setupAdView(Activity ac);

    public abstract void ShowView();

    public abstract void HideView();

    public abstract void loadAd();

    public abstract boolean showInterstitialAd();

    public abstract void prepareInterstitialAd();

    public abstract boolean showRewardedAd();

    public abstract void prepareRewardedAd();

    public abstract boolean isRewardedAdLoaded();

    public abstract void onDestroy();

    public AdViewListener(AdController controller) {
        this();
        this.controller = controller;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The view is cached, so setupAdView runs only until it returns non-null, but every call
     * reports the view to the controller again.
     */
    public void prepareAdView(Activity ac) {
        try {
            if (view == null)
                view = setupAdView(ac);
            if (view != null)
                controller.onAdViewReady(view);
        } catch (Exception e) {
            Util.loge(e);
        }
    }
}
