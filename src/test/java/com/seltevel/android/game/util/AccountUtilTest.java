/*
 * Registers three accounts with Robolectric's shadow AccountManager, one of the Twitter type and
 * two of the Google type. It checks that each AccountUtil lookup returns only the names of its own
 * type, in the order the accounts were added.
 */
package com.seltevel.android.game.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's account names, by type.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilTest {
	@Test
	public void eachLookupGivesOnlyItsOwnAccounts() {
		Context context = RuntimeEnvironment.getApplication();
		AccountManager manager = AccountManager.get(context);
		// These account type strings are what the two lookups are expected to filter on.
		shadowOf(manager).addAccount(new Account("jo_plays", "com.twitter.android.auth.login"));
		shadowOf(manager).addAccount(new Account("jo@example.com", "com.google"));
		shadowOf(manager).addAccount(new Account("jo.work@example.com", "com.google"));

		assertArrayEquals(new String[] {"jo_plays"}, AccountUtil.getTwitterAccountName(context));
		assertArrayEquals(new String[] {"jo@example.com", "jo.work@example.com"}, AccountUtil.getGoogleAccountName(context));
	}
}
