/*
 * Checks that settings written through GameConfig's setters and saveConfig come back after a
 * second Host.launch, which plays the part of an app restart, and a fresh loadConfig. The first
 * launch asserts the values read before anything is saved, so the later asserts pass only if the
 * saved values replace them.
 */
package com.seltevel.android.game;

import com.seltevel.android.game.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The engine's settings on GameConfig.getSharedGameConfig(), kept through DataStore.
 */
@RunWith(RobolectricTestRunner.class)
public class GameConfigSettingsTest {

	@Test
	public void savedSettingsLoadAfterARestart() throws Exception {
		Host.launch();
		GameConfig config = GameConfig.getSharedGameConfig();
		config.loadConfig();
		// Values before any save: poker card 2 and sound volume 0.5. A delta of 0f demands exact
		// float equality.
		assertEquals(2, config.getCfgPokerCard());
		assertEquals(0.5f, config.getCfgSoundVolume(), 0f);
		config.setCfgPokerCard(4);
		config.setCfgSoundVolume(0.25f);
		config.setCfgShowPracticeRuleCount(3);
		config.setCfgLoginAccount("ann@example.com");
		config.setCfgEnterLobbyCount(7);
		config.saveConfig();

		// Relaunch, fetch the shared config again and reload it, so each value set above must read
		// back unchanged.
		Host.launch();
		config = GameConfig.getSharedGameConfig();
		config.loadConfig();
		assertEquals(4, config.getCfgPokerCard());
		assertEquals(0.25f, config.getCfgSoundVolume(), 0f);
		assertEquals(3, config.getCfgShowPracticeRuleCount());
		assertEquals("ann@example.com", config.getCfgLoginAccount());
		assertEquals(7, config.getCfgEnterLobbyCount());
	}
}
