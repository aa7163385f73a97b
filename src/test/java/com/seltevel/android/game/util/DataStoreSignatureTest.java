/*
 * Saves a GameUser through DataStore, then rewrites single entries in its SharedPreferences
 * directly. Each test checks that loadGameUser drops a value whose stored form no longer matches
 * its signature, while untouched values load back intact. setUp sets the application context and
 * the current user before fetching the preferences, because getSharedPreferencesForCurrentUser
 * picks its file by that user.
 */
package com.seltevel.android.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataStore keeps each signed value beside the MD5 of "<", value, ">"; a value changed behind
 * its signature is not loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStoreSignatureTest {

	private static final String USER_ID = "7=point7=sig7=device1=XX";
	private static final String USER_DATA = "3=500=0=4=1=900=300=5=1200";

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		ResourceHelper.setApplicationContext(RuntimeEnvironment.getApplication());
		// A user name of its own keeps these preferences apart from those of other tests.
		DataStore.setCurrentUser("signature_test");
		prefs = DataStore.getSharedPreferencesForCurrentUser();

		GameUser user = new GameUser("device1");
		user.setUserId(USER_ID);
		user.setUserPointAmt(1200);
		user.setUserData(USER_DATA);
		DataStore.saveGameUser(user);
	}

	@Test
	public void signedValuesLoadBack() {
		GameUser loaded = DataStore.loadGameUser();
		assertEquals(USER_ID, loaded.getUserId());
		assertEquals(1200, loaded.getUserPointAmt());
		assertEquals(USER_DATA, loaded.getUserData());
	}

	@Test
	public void changedUserIdIsIgnored() {
		// Only the UserId entry is rewritten and its signature is left as it was, so the loaded id
		// is null.
		prefs.edit().putString("UserId", "8=point8=sig8=device1=FS").commit();
		assertNull(DataStore.loadGameUser().getUserId());
	}

	@Test
	public void changedPointAmountIsIgnored() {
		String stored = prefs.getString("UserPointSig", "");
		// Everything from the first '=' of the stored entry is kept and the part before it becomes
		// 999999. The point amount then loads as 0.
		prefs.edit().putString("UserPointSig", "999999" + stored.substring(stored.indexOf('='))).commit();
		assertEquals(0, DataStore.loadGameUser().getUserPointAmt());
	}

	@Test
	public void changedBetDataIsIgnored() {
		String stored = prefs.getString("UserData", "");
		// The stored UserData is kept up to and including its first ';' and the rest is replaced.
		// The load then falls back to the data of a fresh GameUser.
		prefs.edit().putString("UserData", stored.substring(0, stored.indexOf(';') + 1) + "1=99999=0=0=0=0=0=0=0").commit();
		assertEquals(new GameUser(null).getUserData(), DataStore.loadGameUser().getUserData());
	}
}
