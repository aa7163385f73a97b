/*
 * Routes game analytics calls to FirebaseConnector. Screen numbers become GameConfig screen names,
 * and the product, purchase and game events pass straight through.
 */
package com.valroren.android.util;

import com.seltevel.android.game.GameConfig;
import com.seltevel.util.Util;

public class GoogleAnalyticsUtil {

	public static void sendScreenName(int screen) {
		try {
			String screenName;
			// Numbers 1 to 6 select a specific name. Any other value, including 0 or a negative
			// number, falls back to the main screen name.
			switch (screen) {
			case 3:
				screenName = GameConfig.GA_SCREEN_NAME_PRACTICE;
				break;
			case 1:
				screenName = GameConfig.GA_SCREEN_NAME_PRACTICE_NL;
				break;
			case 4:
				screenName = GameConfig.GA_SCREEN_NAME_TOUR;
				break;
			case 5:
				screenName = GameConfig.GA_SCREEN_NAME_PRODUCT;
				break;
			case 2:
				screenName = GameConfig.GA_SCREEN_NAME_LOBBY;
				break;
			case 6:
				screenName = GameConfig.GA_SCREEN_NAME_EARN_CHIPS;
				break;
			default:
				screenName = GameConfig.GA_SCREEN_NAME_MAIN;
				break;
			}

			FirebaseConnector.logScreenName(screenName);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void sendProductClicked(String prodCode, String prodName) {
		try {
			FirebaseConnector.logProductClicked(prodCode, prodName);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void sendPurchased(String prodCode, String prodName, double price, String orderId) {
		try {
			FirebaseConnector.logProductPurchased(prodCode, prodName, price, orderId);
		} catch (Exception e) {
			Util.loge(e);
		}
	}

	public static void sendJoinGameEvent(int level) {
		// Unlike the methods above, there is no try block here; FirebaseConnector's log methods
		// catch and log their own exceptions.
		FirebaseConnector.logJoinGame(level);
	}

	public static void sendPlayGameEvent(int level) {
		FirebaseConnector.logPlayGame(level);
	}
}
