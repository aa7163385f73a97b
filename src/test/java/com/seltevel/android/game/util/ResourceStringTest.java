/*
 * Checks the ways getResourceString matches a name to an R.string entry. A name may be trimmed,
 * have its spaces read as underscores or dropped, or be lowercased. The result is null for an
 * unknown, null or blank name, and when no application context is set. setUp sets the context
 * again before every test, because noContextGivesNull clears it.
 */
package com.seltevel.android.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.seltevel.android.game.pontoon21.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ResourceHelper.getResourceString: a name to its R.string text.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceStringTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ResourceHelper.setApplicationContext(context);
	}

	@Test
	public void nameIsTrimmed() {
		assertEquals(context.getString(R.string.app_name), ResourceHelper.getResourceString("  app_name "));
	}

	@Test
	public void spacesMayStandForUnderscores() {
		// "Try Again" matches Try_Again once its space is read as an underscore.
		assertEquals(context.getString(R.string.Try_Again), ResourceHelper.getResourceString("Try Again"));
	}

	@Test
	public void spacesMayBeDropped() {
		// "Play Count" matches PlayCount once its space is dropped.
		assertEquals(context.getString(R.string.PlayCount), ResourceHelper.getResourceString("Play Count"));
	}

	@Test
	public void nameMayBeLowercased() {
		// "APP_NAME" matches only after being lowercased to app_name.
		assertEquals(context.getString(R.string.app_name), ResourceHelper.getResourceString("APP_NAME"));
	}

	@Test
	public void unknownNameGivesNull() {
		assertNull(ResourceHelper.getResourceString("no such string"));
	}

	@Test
	public void nullOrBlankNameGivesNull() {
		assertNull(ResourceHelper.getResourceString(null));
		assertNull(ResourceHelper.getResourceString("  "));
	}

	@Test
	public void noContextGivesNull() {
		ResourceHelper.setApplicationContext(null);
		assertNull(ResourceHelper.getResourceString("app_name"));
	}
}
