/*
 * Drives the app's ad handling through ResourceHelper's static calls after Host.launch starts
 * MainActivity. Each test checks the result on the banner view, on the show counters kept by
 * InterstitialAd and MobileAds, on the engine calls recorded in NativeLog and on the requests
 * GameServer received. Remote config values, the rewarded payout and GameServer replies are set
 * before the launch or call they affect. Host.idle or Host.await then lets the posted work finish
 * before the asserts run. The @After method puts those static settings back so that no test
 * inherits another's values.
 */
package com.seltevel.android.game.ad;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.MainActivity;
import com.seltevel.android.game.host.GameServer;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;
import com.valroren.android.game.vo.OnlineGameUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	/**
	 * Clears the three remote values to null, sets the payout back to 10 chips and resets
	 * GameServer. Without this, the static settings from one test would carry into the next one.
	 */
	@After
	public void resetStandIns() {
		FirebaseRemoteConfig.setRemoteValue("prob_s2", null);
		FirebaseRemoteConfig.setRemoteValue("prob_s4", null);
		FirebaseRemoteConfig.setRemoteValue("rewarded_ads_disabled", null);
		MobileAds.setReward("chips", 10);
		GameServer.reset();
	}

	@Test
	public void setAdDisabledTakesTheBannerAwayAndBringsItBack() throws Exception {
		MainActivity activity = Host.launch().get();
		// The banner is taken as the first child of the adLayout container, so the casts depend on
		// that layout holding an AdView at index 0.
		AdView banner = (AdView) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);

		ResourceHelper.setAdDisabled(true);
		// Host.idle lets pending main-thread work run first, so the visibility and pause state
		// read below are the ones after the change.
		Host.idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertTrue(banner.isPaused());

		ResourceHelper.setAdDisabled(false);
		Host.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertFalse(banner.isPaused());

		// A progress dialog keeps the banner away until it is hidden.
		ResourceHelper.showProgressDialog(activity, "Wait");
		Host.idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		ResourceHelper.hideProgressDialog();
		Host.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void showInterstitialAdShowsTheLoadedInterstitial() throws Exception {
		Host.launch();
		// The count is read after launch, so the asserts measure only the shows caused below.
		int shown = InterstitialAd.getShownCount();

		ResourceHelper.showInterstitialAd();
		Host.idle();
		assertEquals(shown + 1, InterstitialAd.getShownCount());

		// Its close loads the next one, which the engine can show at once.
		ResourceHelper.showInterstitialAd();
		Host.idle();
		assertEquals(shown + 2, InterstitialAd.getShownCount());
	}

	@Test
	public void aSituationShowsTheInterstitialWithRemoteConfigsProbability() throws Exception {
		// A probability of 0 for situation 2 and 100 for situation 4 makes both outcomes certain.
		// Situation 2 never shows the interstitial and situation 4 always does, so the test does
		// not depend on chance.
		FirebaseRemoteConfig.setRemoteValue("prob_s2", 0);
		FirebaseRemoteConfig.setRemoteValue("prob_s4", 100);
		Host.launch();
		int shown = InterstitialAd.getShownCount();

		ResourceHelper.showInterstitialAdForSituation(2);
		Host.idle();
		assertEquals(shown, InterstitialAd.getShownCount());

		ResourceHelper.showInterstitialAdForSituation(4);
		Host.idle();
		assertEquals(shown + 1, InterstitialAd.getShownCount());
	}

	@Test
	public void showRewardedAdPaysTheRewardThroughTheServer() throws Exception {
		MobileAds.setReward("chips", 25);
		Host.launch();
		String reward = GameConfig.ONLINE_GAME_SERVICE_PATH_GETADREWARD;
		// The reply is registered before the video is shown so that the reward request finds it.
		// Its allowNextReward of 0 is why watch-to-earn is off at the end.
		GameServer.reply(reward, "{\"errorCode\":0,\"allowNextReward\":0,\"bonus\":25,\"userPointAmt\":\"1025\"}");
		// The loaded video turns watch-to-earn on for the engine.
		assertTrue(ResourceHelper.isWatchToEarnEnabled());
		Host.await(() -> NativeLog.contains("nativeEnableWatchToEarn(true)"));

		ResourceHelper.showRewardedAd();
		Host.await(() -> NativeLog.contains("nativeShowRewardBonusAnimation(25)"));

		// The request's second argument is Base64. Decoded it reads "25", the payout that
		// MobileAds.setReward gave the video.
		assertEquals("25", decoded(GameServer.requests(reward).get(0).arg(1)));
		// The reply's userPointAmt "1025" arrives as text and is stored as the number 1025 on the
		// online user.
		assertEquals(1025, OnlineGameUser.getInstance().getPointamt());
		assertFalse(ResourceHelper.isWatchToEarnEnabled());
		Host.await(() -> NativeLog.contains("nativeGetGameUser"));
	}

	@Test
	public void rewardRules() throws Exception {
		// A video paying less than 10 chips asks for 10. With no answer nothing is paid, and the
		// next video, whose answer allows a further reward, still pays and keeps watch-to-earn on.
		MobileAds.setReward("chips", 3);
		Host.launch();
		String reward = GameConfig.ONLINE_GAME_SERVICE_PATH_GETADREWARD;
		// The first reward request will get no answer.
		GameServer.fail(reward);
		ResourceHelper.showRewardedAd();
		Host.await(() -> GameServer.requests(reward).size() == 1);
		// The video pays 3 chips, which is below 10, so the request asks for "10" instead.
		assertEquals("10", decoded(GameServer.requests(reward).get(0).arg(1)));

		// Later reward requests are now answered. allowNextReward 1 is what keeps watch-to-earn on
		// after this payout.
		GameServer.reply(reward, "{\"errorCode\":0,\"allowNextReward\":1,\"bonus\":10,\"userPointAmt\":\"500\"}");
		// Waits until watch-to-earn is on again before showing the next video.
		Host.await(ResourceHelper::isWatchToEarnEnabled);
		ResourceHelper.showRewardedAd();
		Host.await(() -> NativeLog.contains("nativeShowRewardBonusAnimation(10)"));
		assertEquals(500, OnlineGameUser.getInstance().getPointamt());
		assertTrue(ResourceHelper.isWatchToEarnEnabled());

		// Remote config's rewarded_ads_disabled: no watch-to-earn, and no video shows.
		FirebaseRemoteConfig.setRemoteValue("rewarded_ads_disabled", true);
		// The second launch is what makes the app read the rewarded_ads_disabled value set just
		// above.
		Host.launch();
		assertFalse(ResourceHelper.isWatchToEarnEnabled());
		int shown = MobileAds.getRewardedShownCount();
		ResourceHelper.showRewardedAd();
		Host.idle();
		assertEquals(shown, MobileAds.getRewardedShownCount());
	}

	/**
	 * Turns a Base64 argument back into UTF-8 text, for example "MjU=" into "25".
	 */
	private static String decoded(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
