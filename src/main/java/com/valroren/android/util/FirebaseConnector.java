/*
 * Eagerly created singleton wrapping Firebase Analytics and Remote Config. onCreate must run
 * first: it stores the analytics instance, registers defaults for five probability values and a
 * rewarded-ads flag, and starts a fetch. Whether the fetch succeeds or fails, applyRetrievedConfig
 * copies the current values, fetched or default, into GameConfig statics and AdController. The
 * static log methods each build a Bundle of standard Firebase parameters and log it through the
 * singleton's analytics field. Before onCreate that field is null, so the exception is caught and
 * logged and the event is dropped.
 */
package com.valroren.android.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.ad.AdController;
import com.seltevel.util.Util;

import java.util.HashMap;
import java.util.Map;

public class FirebaseConnector {
	public static final int REQUEST_INVITE = 3001;
	private static final String TAG = "FirebaseConnector";

	private FirebaseAnalytics mFirebaseAnalytics;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	/**
	 * The instance is created when the class loads, so getInstance never returns null.
	 */
	private static FirebaseConnector ourInstance = new FirebaseConnector();

	public static FirebaseConnector getInstance() {
		return ourInstance;
	}

	private FirebaseConnector() {
	}

	/**
	 * Everything sits in one try block. If an early step fails, the later fields stay unset, and
	 * later calls log exceptions instead of crashing.
	 */
	public void onCreate(Activity activity) {
		try {
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

			/// Firebase Remote config
			// Get Remote Config instance.
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			// With developer mode off, the cache expiration passed to fetch applies as given.
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
					.setDeveloperModeEnabled(false)
					.build();
			// These defaults are served until a fetch is activated. The keys must match the ones
			// read in applyRetrievedConfig.
			Map<String, Object> defaultConfigMap = new HashMap<String, Object>();
			defaultConfigMap.put("prob_s1", 100);
			defaultConfigMap.put("prob_s2", 50);
			defaultConfigMap.put("prob_s3", 33);
			defaultConfigMap.put("prob_s4", 60);
			defaultConfigMap.put("prob_s5", 50);
			defaultConfigMap.put("rewarded_ads_disabled", false);
			// Settings and defaults are registered before fetchConfig runs, so a failed fetch
			// still leaves these defaults readable.
			mFirebaseRemoteConfig.setConfigSettings(configSettings);
			mFirebaseRemoteConfig.setDefaults(defaultConfigMap);

			fetchConfig();
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	///////////////////////////////////////////////////////////
	// Remote Config

	public void fetchConfig() {
		// Values fetched within the last 3600 seconds are served from cache instead of contacting
		// the server again.
		long cacheExpiration = 3600; // 1 hour in seconds.
		try {
			if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			}

			// The fetch is asynchronous. Its listeners run later, so GameConfig keeps its earlier
			// values until one of them fires.
			mFirebaseRemoteConfig.fetch(cacheExpiration)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							// Make the fetched config available via
							// FirebaseRemoteConfig get<type> calls, e.g., getLong, getString.
							mFirebaseRemoteConfig.activateFetched();
							applyRetrievedConfig();
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							// On failure the last activated values, or else the defaults, are
							// applied, so GameConfig is still filled in.
							applyRetrievedConfig();
						}
					});
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	/**
	 * Apply retrieved config to the app.
	 */
	private void applyRetrievedConfig() {
		try {
			// Apply values to apps here
			GameConfig.PROB_S1 = (int) mFirebaseRemoteConfig.getLong("prob_s1");
			GameConfig.PROB_S2 = (int) mFirebaseRemoteConfig.getLong("prob_s2");
			GameConfig.PROB_S3 = (int) mFirebaseRemoteConfig.getLong("prob_s3");
			GameConfig.PROB_S4 = (int) mFirebaseRemoteConfig.getLong("prob_s4");
			GameConfig.PROB_S5 = (int) mFirebaseRemoteConfig.getLong("prob_s5");

			// With the default in place, false is passed to setRewardedAdsDisabled.
			AdController.getInstance().setRewardedAdsDisabled(mFirebaseRemoteConfig.getBoolean("rewarded_ads_disabled"));
		} catch (Exception e) {
			Util.loge(e);
		}
	}


	///////////////////////////////////////////////////////////
	// Crash Test

	public void causeCrash() {
	}


	///////////////////////////////////////////////////////////
	// Firebase Analytics

	public static void logJoinGame(int level) {
		try {
			Bundle bundle = new Bundle();
			// The level is sent as text with an "L_" prefix; level 3 becomes "L_3".
			bundle.putString(FirebaseAnalytics.Param.GROUP_ID, "L_" + level);
			getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void logPlayGame(int level) {
		try {
			Bundle bundle = new Bundle();
			// Plays go out as SELECT_CONTENT with content type "POG" and the same "L_" level id
			// used by logJoinGame.
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "POG");
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_" + level);
			getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void logScreenName(String screenName) {
		try {
			Bundle bundle = new Bundle();
			// Screen views are logged as VIEW_ITEM with the fixed item id "GS", and the screen
			// name is carried in ITEM_LOCATION_ID.
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GS");
			bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, screenName);
			getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void logProductClicked(String prodCode, String prodName) {
		try {
			Bundle bundle = new Bundle();
			// Product clicks share the VIEW_ITEM event with screen views. They differ by the item
			// id "P", and the product code goes in ITEM_LOCATION_ID.
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "P");
			bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, prodCode);
			getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void logProductPurchased(String prodCode, String prodName, double price, String orderId) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, prodCode);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, prodName);
			bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
			bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
			// Only this event carries price and order id, under the standard PRICE and
			// TRANSACTION_ID parameters.
			getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void logSignIn(String method) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
			// The sign-in method is logged as the standard SIGN_UP event with SIGN_UP_METHOD.
			getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
		} catch (Exception e) {
			Util.loge(e);
		}
	}
}
