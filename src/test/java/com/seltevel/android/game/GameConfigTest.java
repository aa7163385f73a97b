package com.seltevel.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.seltevel.android.game.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * GameConfig reads its settings through the native config (native-config.properties of the host).
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

	private static Properties nativeConfig() throws Exception {
		Properties p = new Properties();
		try (InputStream in = GameConfigTest.class.getResourceAsStream("/com/seltevel/android/game/host/native-config.properties")) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void numbersAreParsedFromNativeConfig() throws Exception {
		Properties p = nativeConfig();
		assertEquals(Integer.parseInt(p.getProperty("2")), GameConfig.AD_INTERVAL);
		assertEquals(Integer.parseInt(p.getProperty("5")), GameConfig.PLATFORM);
		assertEquals(Integer.parseInt(p.getProperty("6")), GameConfig.BILLING_SYSTEM);
		assertEquals(Integer.parseInt(p.getProperty("8")), GameConfig.GAME_TITLE_NO);
		assertEquals(Integer.parseInt(p.getProperty("51")), GameConfig.STATUS_CHECK_INTERVAL);
		assertEquals(Integer.parseInt(p.getProperty("52")), GameConfig.APP_UPDATE_INTERVAL);
		assertEquals(Integer.parseInt(p.getProperty("53")), GameConfig.PRODUCT_QUERY_INTERVAL);
		assertEquals(Integer.parseInt(p.getProperty("54")), GameConfig.UPDATE_SCORE_INTERVAL);
		assertEquals(Long.parseLong(p.getProperty("55")), GameConfig.IAP_UPPER_LIMIT);
		assertEquals(Integer.parseInt(p.getProperty("59")), GameConfig.INTERSTITIAL_LOAD_INTERVAL);
		assertEquals(Integer.parseInt(p.getProperty("61")), GameConfig.UPDATE_STATUS_INTERVAL);
	}

	@Test
	public void serverPathJoinsRootWithOneSlash() throws Exception {
		String path = new URL(GameConfig.SERVER_SERVICE_ROOT + GameConfig.SERVER_SERVICE_PATH_STATUS_CHECK).getPath();
		assertEquals(GameConfig.SERVER_SERVICE_PATH_STATUS_CHECK, path.substring(path.lastIndexOf('/') + 1));
		assertFalse(path, path.contains("//"));
	}

	@Test
	public void serverRootIsTheSystemPropertyWhenSet() {
		String old = System.getProperty("game.server.root");
		System.setProperty("game.server.root", "http://127.0.0.1:9999");
		try {
			assertEquals("http://127.0.0.1:9999/", ResourceHelper.getConfig(11));
		}
		finally {
			if (old != null)
				System.setProperty("game.server.root", old);
			else
				System.clearProperty("game.server.root");
		}
	}

	@Test
	public void billingKeyIsEmpty() {
		assertEquals("", GameConfig.IN_APP_BILLING_PUBLIC_KEY);
	}

	@Test
	public void paymentSystemNameFollowsBillingSystem() {
		assertEquals("Google", GameConfig.getPaymentSystemName());
	}
}
