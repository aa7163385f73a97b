/*
 * Checks how getTemplatedString splits its comma-separated arguments, formats them into the
 * template, and handles empty or failing input. The default locale is set to US before each test
 * and restored afterwards, because whole numbers are grouped according to the locale.
 */
package com.seltevel.android.game.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * ResourceHelper.getTemplatedString: comma-separated arguments put into a format string.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatedStringTest {

	private Locale locale;

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void argumentsFillTheFormat() {
		assertEquals("Ann won Bob", ResourceHelper.getTemplatedString("Ann,Bob", "%s won %s"));
	}

	@Test
	public void wholeNumbersAreGrouped() {
		// Whole-number arguments are grouped before formatting: 1500 becomes "1,500" and -2000
		// becomes "-2,000".
		assertEquals("1,500 won -2,000", ResourceHelper.getTemplatedString("1500,-2000", "%s won %s"));
	}

	@Test
	public void markStandsForCommaInsideAnArgument() {
		// "[@]" becomes a comma after the split, so "a[@]b" is the single argument "a,b".
		assertEquals("a,b won", ResourceHelper.getTemplatedString("a[@]b", "%s won"));
	}

	@Test
	public void emptyFormatGivesArgumentsAsTheyAre() {
		// With an empty format the argument text comes back unchanged, "[@]" mark included.
		assertEquals("1500,a[@]b", ResourceHelper.getTemplatedString("1500,a[@]b", ""));
	}

	@Test
	public void emptyFormatAndNoArgumentsGiveEmpty() {
		assertEquals("", ResourceHelper.getTemplatedString(null, null));
	}

	@Test
	public void formattingFailureGivesEmpty() {
		// "abc" cannot fill %d, so the format fails and an empty string is returned.
		assertEquals("", ResourceHelper.getTemplatedString("abc", "%d"));
	}
}
