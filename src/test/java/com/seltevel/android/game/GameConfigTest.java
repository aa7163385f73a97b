/*
 * Checks that GameConfig.getPaymentSystemName gives "Google" under the Robolectric runner, with no
 * other setup.
 */
package com.seltevel.android.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * GameConfig's settings that it works out from the native config.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

	@Test
	public void paymentSystemNameFollowsBillingSystem() {
		assertEquals("Google", GameConfig.getPaymentSystemName());
	}
}
