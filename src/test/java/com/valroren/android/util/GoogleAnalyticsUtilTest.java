/*
 * Calls each GoogleAnalyticsUtil sender once, plus a sign-up through LoginUtil.loginSNS, and
 * compares the FirebaseAnalytics events they log with one exact list, in order. Each event is
 * written as its name and its parameters, sorted by key.
 */
package com.valroren.android.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.LoggedEvent;
import com.seltevel.android.game.GameConfig;
import com.seltevel.android.game.host.Host;
import com.valroren.android.sns.LoginUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsUtilTest {
	@After
	public void clearEvents() {
		// The logged events are held by the FirebaseAnalytics class, not by the test instance, so
		// they are cleared after each test to keep them out of the next one.
		FirebaseAnalytics.getLoggedEvents().clear();
	}

	@Test
	public void theEnginesEventsReachAnalyticsWithTheirParameters() throws Exception {
		Host.launch();
		// Cleared again after launch, so events the app logs while starting are not part of the
		// compared list.
		FirebaseAnalytics.getLoggedEvents().clear();

		// Per the expected list, screen 2 is logged under the lobby screen name and screen 0 under
		// the main screen name.
		GoogleAnalyticsUtil.sendScreenName(2);
		GoogleAnalyticsUtil.sendScreenName(0);
		GoogleAnalyticsUtil.sendJoinGameEvent(3);
		GoogleAnalyticsUtil.sendPlayGameEvent(3);
		GoogleAnalyticsUtil.sendProductClicked("chips_100", "100 chips");
		GoogleAnalyticsUtil.sendPurchased("chips_100", "100 chips", 0.99, "GPA.1234");
		LoginUtil.loginSNS(1);

		List<String> events = new ArrayList<String>();
		for (LoggedEvent e : FirebaseAnalytics.getLoggedEvents())
			events.add(e.name + " " + params(e.params));
		assertEquals(List.of(
				"view_item {item_id=GS, item_location_id=" + GameConfig.GA_SCREEN_NAME_LOBBY + "}",
				"view_item {item_id=GS, item_location_id=" + GameConfig.GA_SCREEN_NAME_MAIN + "}",
				"join_group {group_id=L_3}",
				"select_content {content_type=POG, item_id=L_3}",
				"view_item {item_id=P, item_location_id=chips_100}",
				"ecommerce_purchase {item_id=chips_100, item_name=100 chips, price=0.99, transaction_id=GPA.1234}",
				"sign_up {sign_up_method=Register Qiyo}"), events);
	}

	private static String params(Bundle bundle) {
		StringBuilder s = new StringBuilder("{");
		// Keys go through a TreeSet so that the text does not depend on the Bundle's key order,
		// for example {content_type=POG, item_id=L_3}.
		for (String key : new TreeSet<String>(bundle.keySet()))
			s.append(s.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
		return s.append('}').toString();
	}
}
