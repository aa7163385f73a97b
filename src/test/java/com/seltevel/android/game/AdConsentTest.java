/*
 * Checks how consent state gates ads. The areas covered are whether the banner is added and shown,
 * the npa extra on AdMob requests, Chartboost's data-use consent, and whether interstitials show.
 * They also include the flags passed to the native engine, which NativeLog records.
 * ConsentInformation and ConsentForm are driven through static setters for the region, the stored
 * status and the answer the next form closes with.
 */
package com.seltevel.android.game;

import android.view.View;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.seltevel.android.game.host.Host;
import com.seltevel.android.game.host.NativeLog;
import com.seltevel.android.game.pontoon21.R;
import com.seltevel.android.game.util.ResourceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
	/**
	 * Consent state is static and outlives a test, so it is reset after each one. Otherwise a
	 * later test could start in the EEA or with a stored answer.
	 */
	@After
	public void resetConsent() {
		ConsentInformation.setInEea(false);
		ConsentInformation.setStatus(ConsentStatus.UNKNOWN);
		ConsentForm.setChoice(ConsentStatus.UNKNOWN, false);
	}

	@Test
	public void inTheEeaTheFormAskedAtStartKeepsAdsOffUntilShownAgainAndAnswered() throws Exception {
		// Set before launch, because start-up already acts on it, as the first checks show.
		ConsentInformation.setInEea(true);
		MainActivity activity = Host.launch().get();
		ViewGroup adLayout = activity.findViewById(R.id.adLayout);

		// The form opened at start and closed with no choice: no ads, and the engine hears why.
		assertEquals(0, adLayout.getChildCount());
		// Consent needed but not allowed is the state in which no ad view is created.
		assertTrue(ResourceHelper.isAdNeedConsent());
		assertFalse(ResourceHelper.isAdConsentAllowed());
		Host.await(() -> NativeLog.contains("nativeEnableAdNeedConsent(true)")
				&& NativeLog.contains("nativeEnableAdConsentAllowed(false)"));

		// The answer the next shown form will close with.
		ConsentForm.setChoice(ConsentStatus.NON_PERSONALIZED, false);
		ResourceHelper.showAdConsentForm();
		Host.idle();

		// Answering creates the banner for the first time, as child 0 of adLayout.
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, adLayout.getChildAt(0).getVisibility());
		assertTrue(ResourceHelper.isAdConsentAllowed());
		// An npa of "1" in the AdMob extras asks for non-personalized ads.
		assertEquals("1", AdRequest.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		// Non-personalized ads allow no behavioral data use.
		assertEquals(Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL, Chartboost.getPIDataUseConsent());
		// The engine learns of the change later, so the log is awaited rather than checked once.
		Host.await(() -> NativeLog.contains("nativeEnableAdConsentAllowed(true)"));
	}

	@Test
	public void aStoredAnswerStartsAdsAndAFormClosedWithoutOneStopsThem() throws Exception {
		ConsentInformation.setInEea(true);
		// A stored answer from an earlier run, so the form is not needed at start.
		ConsentInformation.setStatus(ConsentStatus.PERSONALIZED);
		MainActivity activity = Host.launch().get();
		ViewGroup adLayout = activity.findViewById(R.id.adLayout);

		// Personalized: ads start without the form, and their requests ask for no npa.
		assertEquals(View.VISIBLE, adLayout.getChildAt(0).getVisibility());
		// No extras bundle at all, rather than one with a different npa value.
		assertNull(AdRequest.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));
		assertEquals(Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL, Chartboost.getPIDataUseConsent());
		assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getStatus());
		Host.await(() -> NativeLog.contains("nativeEnableAdConsentAllowed(true)"));

		// The engine shows the form again and it closes with no choice: the banner goes, and
		// neither an interstitial nor a rewarded video may show.
		ResourceHelper.showAdConsentForm();
		Host.idle();
		// Hidden, not removed: INVISIBLE keeps the view, which the last part reuses.
		assertEquals(View.INVISIBLE, adLayout.getChildAt(0).getVisibility());
		assertFalse(ResourceHelper.isAdConsentAllowed());
		assertFalse(ResourceHelper.isWatchToEarnEnabled());
		// Compares counts before and after, so shows earlier in the run do not matter.
		int shown = InterstitialAd.getShownCount();
		ResourceHelper.showInterstitialAd();
		Host.idle();
		assertEquals(shown, InterstitialAd.getShownCount());
		Host.await(() -> NativeLog.contains("nativeEnableAdConsentAllowed(false)"));

		// Shown once more and answered: the same banner comes back.
		ConsentForm.setChoice(ConsentStatus.PERSONALIZED, false);
		ResourceHelper.showAdConsentForm();
		Host.idle();
		// Still one child: the same banner comes back instead of a second one being added.
		assertEquals(1, adLayout.getChildCount());
		assertEquals(View.VISIBLE, adLayout.getChildAt(0).getVisibility());
		assertTrue(ResourceHelper.isAdConsentAllowed());
	}
}
